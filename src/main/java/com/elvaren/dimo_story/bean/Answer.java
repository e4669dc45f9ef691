/*
 * Serializable answer bean with a string id that is marked as the database key, plus five static
 * factories that each build a fixed list of four answers. The ids in each list share a hundreds
 * prefix equal to the factory number, from 101–104 for the first to 501–504 for the fifth, so an
 * id shows which set it came from.
 */
package com.elvaren.dimo_story.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.database.annotate.Id;

public class Answer implements Serializable{

	@Id
	private String answerId;
	private String answerStr;
	public String getAnswerId() {
		return answerId;
	}
	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
	public String getAnswerStr() {
		return answerStr;
	}
	public void setAnswerStr(String answerStr) {
		this.answerStr = answerStr;
	}
	
	/**
	 * Each call creates new Answer objects in id order, so a caller can change the returned list
	 * without affecting later calls.
	 */
	public static List<Answer>  getTestData1(){
		List<Answer> asList=new ArrayList<Answer>();
		Answer as1=new Answer();
		as1.setAnswerId("101");
		as1.setAnswerStr("两个");
		Answer as2=new Answer();
		as2.setAnswerId("102");
		as2.setAnswerStr("三个");
		Answer as3=new Answer();
		as3.setAnswerId("103");
		as3.setAnswerStr("四个");
		Answer as4=new Answer();
		as4.setAnswerId("104");
		as4.setAnswerStr("五个");
		asList.add(as1);
		asList.add(as2);
		asList.add(as3);
		asList.add(as4);
		return asList;
	}
	
	public static List<Answer>  getTestData2(){
		List<Answer> asList=new ArrayList<Answer>();
		Answer as1=new Answer();
		as1.setAnswerId("201");
		as1.setAnswerStr("小米");
		Answer as2=new Answer();
		as2.setAnswerId("202");
		as2.setAnswerStr("玉米");
		Answer as3=new Answer();
		as3.setAnswerId("203");
		as3.setAnswerStr("扁豆");
		Answer as4=new Answer();
		as4.setAnswerId("204");
		as4.setAnswerStr("豌豆");
		asList.add(as1);
		asList.add(as2);
		asList.add(as3);
		asList.add(as4);
		return asList;
	}
	
	public static List<Answer>  getTestData3(){
		List<Answer> asList=new ArrayList<Answer>();
		Answer as1=new Answer();
		as1.setAnswerId("301");
		as1.setAnswerStr("达达斯");
		Answer as2=new Answer();
		as2.setAnswerId("302");
		as2.setAnswerStr("达克达");
		Answer as3=new Answer();
		as3.setAnswerId("303");
		as3.setAnswerStr("克达斯");
		Answer as4=new Answer();
		as4.setAnswerId("304");
		as4.setAnswerStr("达克斯");
		asList.add(as1);
		asList.add(as2);
		asList.add(as3);
		asList.add(as4);
		return asList;
	}
	
	public static List<Answer>  getTestData4(){
		List<Answer> asList=new ArrayList<Answer>();
		Answer as1=new Answer();
		as1.setAnswerId("401");
		as1.setAnswerStr("一个");
		Answer as2=new Answer();
		as2.setAnswerId("402");
		as2.setAnswerStr("两个");
		Answer as3=new Answer();
		as3.setAnswerId("403");
		as3.setAnswerStr("三个");
		Answer as4=new Answer();
		as4.setAnswerId("404");
		as4.setAnswerStr("五个");
		asList.add(as1);
		asList.add(as2);
		asList.add(as3);
		asList.add(as4);
		return asList;
	}
	
	public static List<Answer>  getTestData5(){
		List<Answer> asList=new ArrayList<Answer>();
		Answer as1=new Answer();
		as1.setAnswerId("501");
		as1.setAnswerStr("傲慢 ");
		Answer as2=new Answer();
		as2.setAnswerId("502");
		as2.setAnswerStr("自私");
		Answer as3=new Answer();
		as3.setAnswerId("503");
		as3.setAnswerStr("贪婪");
		Answer as4=new Answer();
		as4.setAnswerId("504");
		as4.setAnswerStr("勤劳");
		asList.add(as1);
		asList.add(as2);
		asList.add(as3);
		asList.add(as4);
		return asList;
	}
}
