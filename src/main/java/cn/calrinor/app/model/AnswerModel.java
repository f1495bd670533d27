/*
 * Holds one answer record as a plain bean that Jackson fills from JSON through its getters and
 * setters. The snake_case field and accessor names match the JSON keys, so Jackson's default bean
 * naming maps them without per-field annotations. Every value except the nested BusinessUser is
 * kept as a String, so times, flags and ids arrive unparsed and callers must convert them
 * themselves.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON keys are skipped instead of failing the whole mapping, so the server can add fields
 * without breaking deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerModel implements Serializable{
	
	private String id;
	private String ask_id;
	private String user_id;
	private String content;
	/**
	 * Stored as text exactly as received; no parsing or validation happens here.
	 */
	private String accepted;
	private String answer_time;
	private String accepted_time;
	private String relate_answer_id;
	private String relate_answer;//关联回复、追问内容
	private String relate_user_id;
	private String sub_ask;//关联追问
	private String relate_user;//关联回复，追问用户
	
	/**
	 * Mapped from a nested JSON object under the key "user" rather than from a flat string.
	 */
	private BusinessUser user;//用户信息
	
	/**
	 * Lets a reader compare the asker with user_id without loading the question record itself.
	 */
	private String ask_user_id; // 问题所属用户id
	
	private String accept_answer;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAsk_id() {
		return ask_id;
	}
	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAccepted() {
		return accepted;
	}
	public void setAccepted(String accepted) {
		this.accepted = accepted;
	}
	public String getAnswer_time() {
		return answer_time;
	}
	public void setAnswer_time(String answer_time) {
		this.answer_time = answer_time;
	}
	public String getAccepted_time() {
		return accepted_time;
	}
	public void setAccepted_time(String accepted_time) {
		this.accepted_time = accepted_time;
	}
	public String getRelate_answer_id() {
		return relate_answer_id;
	}
	public void setRelate_answer_id(String relate_answer_id) {
		this.relate_answer_id = relate_answer_id;
	}
	public String getRelate_answer() {
		return relate_answer;
	}
	public void setRelate_answer(String relate_answer) {
		this.relate_answer = relate_answer;
	}
	public String getRelate_user_id() {
		return relate_user_id;
	}
	public void setRelate_user_id(String relate_user_id) {
		this.relate_user_id = relate_user_id;
	}
	public String getSub_ask() {
		return sub_ask;
	}
	public void setSub_ask(String sub_ask) {
		this.sub_ask = sub_ask;
	}
	public String getRelate_user() {
		return relate_user;
	}
	public void setRelate_user(String relate_user) {
		this.relate_user = relate_user;
	}
	public BusinessUser getUser() {
		return user;
	}
	public void setUser(BusinessUser user) {
		this.user = user;
	}
	public String getAsk_user_id() {
		return ask_user_id;
	}
	public void setAsk_user_id(String ask_user_id) {
		this.ask_user_id = ask_user_id;
	}
	public String getAccept_answer() {
		return accept_answer;
	}
	public void setAccept_answer(String accept_answer) {
		this.accept_answer = accept_answer;
	}

	
}
