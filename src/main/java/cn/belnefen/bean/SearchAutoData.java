/*
 * Carries one search suggestion as id, English and Chinese text; the fields start as empty strings
 * rather than null, and each setter returns this so calls can be chained.
 */
package cn.belnefen.bean;

public class SearchAutoData {
	private String id = "";
	private String english = "";
	private String chinese = "";
	public String getId() {
		return id;
	}
	public SearchAutoData setId(String id) {
		this.id = id;
		return this;
	}
	public String getEnglish() {
		return english;
	}
	public SearchAutoData setEnglish(String english) {
		this.english = english;
		return this;
	}
	public String getChinese() {
		return chinese;
	}
	public SearchAutoData setChinese(String chinese) {
		this.chinese = chinese;
		return this;
	}
	
}
