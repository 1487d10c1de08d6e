package cn.belnefen.dictionary;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
