/*
 * Carries the inputs and results for one book or app request: app and book ids, classification id,
 * order, opt, a start position, download progress, a parsed bindAppSearchresponse, its list form
 * and a Story. It has only getters and setters, with no logic. State passes between callers
 * through these fields alone.
 */
package com.elvaren.dimo_story.bean;

import java.util.List;

public class serialbookbean {
	
	
	String appIDs;
	
	bindAppSearchresponse aSerialbooks;
	Story mSt;
	String booksID;
	/**
	 * opt starts as an empty string, while classifyID and order start as null. Code that reads
	 * them should expect these different defaults.
	 */
	String classifyID,order,opt="";
	/**
	 * start begins at -1 and downloadprogress at 0 until they are set. Nothing here gives -1 any
	 * further meaning.
	 */
	int start=-1,downloadprogress;
	/**
	 * Stays null until setAmList is called. It can also be set to null directly from the null that
	 * jObjToObj returns for a null array.
	 */
	List<bindAppSearchresponse>amList=null;
	
	
	
	public String getAppIDs() {
		return appIDs;
	}


	public void setAppIDs(String appIDs) {
		this.appIDs = appIDs;
	}


	public String getBooksID() {
		return booksID;
	}


	public void setBooksID(String booksID) {
		this.booksID = booksID;
	}


	public int getDownloadprogress() {
		return downloadprogress;
	}


	public void setDownloadprogress(int downloadprogress) {
		this.downloadprogress = downloadprogress;
	}


	public Story getmSt() {
		return mSt;
	}


	public void setmSt(Story mSt) {
		this.mSt = mSt;
	}


	public bindAppSearchresponse getaSerialbooks() {
		return aSerialbooks;
	}


	public void setaSerialbooks(bindAppSearchresponse aSerialbooks) {
		this.aSerialbooks = aSerialbooks;
	}


	public String getClassifyID() {
		return classifyID;
	}


	public void setClassifyID(String classifyID) {
		this.classifyID = classifyID;
	}


	public String getOrder() {
		return order;
	}


	public void setOrder(String order) {
		this.order = order;
	}


	public String getOpt() {
		return opt;
	}


	public void setOpt(String opt) {
		this.opt = opt;
	}


	public int getStart() {
		return start;
	}


	public void setStart(int start) {
		this.start = start;
	}


	public List<bindAppSearchresponse> getAmList() {
		return amList;
	}


	public void setAmList(List<bindAppSearchresponse> amList) {
		this.amList = amList;
	}


	
	
	
	
	
}
