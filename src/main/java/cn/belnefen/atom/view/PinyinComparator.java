package cn.belnefen.atom.view;

import cn.belnefen.atom.bean.Glossary;

import java.util.Comparator;

/**
 * "@" entries sort before all others and "#" entries after them; two equal initials compare equal,
 * and any other pair uses plain String order.
 */
public class PinyinComparator implements Comparator<Glossary> {

    public int compare(Glossary o1, Glossary o2) {
        if (o1.getFristChar().equals(o2.getFristChar())) {
            return 0;
        } else if (o1.getFristChar().equals("@")
                || o2.getFristChar().equals("#")) {
            return -1;
        } else if (o1.getFristChar().equals("#")
                || o2.getFristChar().equals("@")) {
            return 1;
        } else {
            return o1.getFristChar().compareTo(o2.getFristChar());
        }
    }

}
