package cn.belnefen.atom.view;

/**
 * 汉字转化为拼音类. GlossaryFragment holds a field of this type and calls nothing on it.
 */
public class CharacterParser {
}
