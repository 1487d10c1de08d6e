/*
 * Holds one row of the glossary table: a word, its meaning, its first letter and four integer
 * status columns. DBSource fills it from a cursor through the full constructor. The adapter and
 * the update calls build bare instances that carry only englishName plus the one column being
 * written.
 */
package cn.belnefen.atom.bean;

public class Glossary {
	/**
	 * 数据库id
	 */
	private int id;

	/**
	 * 英语名字
	 */
	private String englishName;

	/**
	 * 汉语意思
	 */
	private String chineseName;

	/**
	 * 英语首字母
	 */
	private String fristChar;

	/**
	 * 是否为生词本中的单词
	 */
	private int newWord;

	/**
	 * 熟悉程度
	 */
	private int familarity;

	/**
	 * 标签
	 */
	private int tag;

	/**
	 * 掌握程度
	 */
	private int skill;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getFristChar() {
		return fristChar;
	}

	public void setFristChar(String fristChar) {
		this.fristChar = fristChar;
	}

	/**
	 * getallNewWordDb selects rows where this is 1.
	 */
	public int getNewWord() {
		return newWord;
	}

	public void setNewWord(int newWord) {
		this.newWord = newWord;
	}

	public int getFamilarity() {
		return familarity;
	}

	public void setFamilarity(int familarity) {
		this.familarity = familarity;
	}

	/**
	 * The adapter shows its flag icon only when this is 1.
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * The queries and the adapter's buttons use two values: 1 for mastered and 0 for unfamiliar.
	 */
	public int getSkill() {
		return skill;
	}

	public void setSkill(int skill) {
		this.skill = skill;
	}

	/**
	 * Arguments follow the same order as the column reads in DBSource.buildInfo.
	 */
	public Glossary(int id, String englishName, String chineseName,
			String fristChar, int newWord, int familarity, int tag, int skill) {
		this.id = id;
		this.englishName = englishName;
		this.chineseName = chineseName;
		this.fristChar = fristChar;
		this.newWord = newWord;
		this.familarity = familarity;
		this.tag = tag;
		this.skill = skill;
	}

	public Glossary() {
	}

	@Override
	public String toString() {
		return "Glossary [id=" + id + ", englishName=" + englishName
				+ ", chineseName=" + chineseName + ", fristChar=" + fristChar
				+ ", newWord=" + newWord + ", familarity=" + familarity
				+ ", tag=" + tag + ", skill=" + skill + "]";
	}

}
