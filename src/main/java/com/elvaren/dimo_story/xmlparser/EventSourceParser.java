/*
 * SAX handler that turns an event-source XML document into a list of EventSource objects, each
 * with its events, coordinates and picture paths. startElement creates a fresh object for each
 * container tag and records the current tag. characters accumulates text and writes it into the
 * open object that the tag selects. endElement attaches finished children to their parents. The
 * object fields are shared across callbacks and are never cleared, so each keeps its value until
 * the next matching start tag.
 */
package com.elvaren.dimo_story.xmlparser;

import com.elvaren.dimo_story.bean.Coordinate;
import com.elvaren.dimo_story.bean.Event;
import com.elvaren.dimo_story.bean.EventSource;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventSourceParser extends DefaultHandler{
	//事件源列表
	private List<EventSource> sourceList = null;
	//事件源
	private EventSource es = null;
	//事件列表
	private List<Event> eList = null;
	//事件
	private Event event = null;
	//坐标
	private Coordinate coord = null;	
	//图片路径列表
	private List<String> picsPath = null;
	//当前标记
	private String curTag;
	/**
	 * Text collected for the current element since its start tag; setters in characters receive
	 * this running total rather than only the latest chunk.
	 */
	private String content;
	//当前图片路径
	private String curPicPath = null;
	
	/**
	 * Null until an event_source_list start tag is seen; sources are added only as their end tags
	 * close, so read this after parsing finishes.
	 */
	public List<EventSource> getSourceList()
	{
		return sourceList;
	}
	
	
	/**
	 * 文档开始解析时，因接口实现
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	
	/**
	 * 文档结束时
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}


	/**
	 * 开始节点时
	 * @param attributes 属性值
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Matching uses localName, which SAX fills only when the parser is namespace-aware; each
		// independent check replaces at most one current object.
		if(localName.equals("event_source_list"))
		{
			sourceList = new ArrayList<EventSource>();
		}
		if(localName.equals("event_source"))
		{
			es = new EventSource();
		}
		if(localName.equals("event_list"))
		{
			eList = new ArrayList<Event>();
		}
		if(localName.equals("event"))
		{
			event = new Event();
		}
		if(localName.equals("sequence_pics"))
		{
			picsPath = new ArrayList<String>();
		}
		if(localName.equals("coordinate"))
		{
			coord = new Coordinate();
		}
		
		
		// characters() uses curTag to decide where text goes. endElement resets it, so whitespace
		// between elements is not assigned anywhere. content gathers the element's text, which may
		// come in several calls.
		this.curTag = localName;
		this.content = "";
		
	}

	/**
	 * 节点结束时
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Coordinate and picture results are attached only once an event exists; before the first
		// event start tag they are dropped.
		if(this.event != null)
		{
			if(localName.equals("coordinate"))
			{	
				this.event.setCoor(coord);
			}
			if(localName.equals("pic") && picsPath !=null)
			{	
				// curPicPath was captured in characters while inside this pic element, so each pic
				// end tag appends one path.
				picsPath.add(curPicPath);
			}
			if(localName.equals("sequence_pics"))
			{	
				this.event.setPicsPath(picsPath);
			}
		}
		
		// The event is appended when it closes, after its coordinate and pictures were attached by
		// their own end tags.
		if(localName.equals("event") &&  eList != null)
		{
			eList.add(this.event);
		}
		
		if(localName.equals("event_list") && es != null)
		{
			es.setEventList(eList);
		}
		
		
		if(localName.equals("event_source") && sourceList != null)
		{
			// Auto-play sources get the list created when their source_path text arrived, even if
			// no event_list element closes it.
			if(es.getSourceType() == EventSource.SOURCE_AUTOPLAY)
			{
				es.setEventList(eList);
			}
			
			sourceList.add(es);
		}
		
		// Cleared so text between elements is not routed to the tag that just ended.
		this.curTag = "";
	}

	/**
	 * 读取文本时
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		this.content += new String(ch,start,length);
		// Text arriving before the first event_source start tag is not stored anywhere.
		if(this.es != null)
		{

			if(this.curTag.equals("source_type"))
			{
				this.es.setSourceType(Integer.valueOf(this.content));
			}
			else if(this.curTag.equals("source_path"))
			{
				this.es.setSourcePath(this.content);
				// The source type must already be set here, so source_type has to precede
				// source_path for an auto-play list to be created.
				if(this.es.getSourceType() == EventSource.SOURCE_AUTOPLAY)
				{
					eList = new ArrayList<Event>();
				}
			}
			else if(this.curTag.equals("source_time"))
			{
				this.es.setSourceTime(Long.valueOf(this.content));
			}
			else if(this.curTag.equals("judge_result"))
			{
				this.es.setJudgeResult(this.content);
			}
			else if(this.event != null)
			{
				if(this.curTag.equals("event_path"))
				{
					this.event.setPath(this.content);
				}
				if(this.curTag.equals("next_context"))
				{
					this.event.setmNextContent(this.content);
				}
				
				// Because this test has an else, pic and coordinate tags are examined only when
				// the tag is not aside_voice.
				if(this.curTag.equals("aside_voice"))
				{
					this.event.setVoicePath(this.content);
				}
				else
				{
					if(this.picsPath != null && this.curTag.equals("pic"))
					{
						// Held until the pic end tag, where endElement adds it to picsPath.
						this.curPicPath = this.content;	
					}
					// Values go to whichever Coordinate the latest coordinate start tag created.
					if(coord != null)
					{
						if(this.curTag.equals("coor_direction"))
						{
							this.coord.setCoorDirection(Integer.valueOf(this.content));
						}
						else if(this.curTag.equals("coor_x"))
						{
							this.coord.setCoorX(Float.valueOf(this.content));
						}
						else if(this.curTag.equals("coor_y"))
						{
							this.coord.setCoorY(Float.valueOf(this.content));
						}
						else if(this.curTag.equals("icon_w"))
						{
							this.coord.setIconWidth(Float.valueOf(this.content));
						}
						else if(this.curTag.equals("icon_h"))
						{
							this.coord.setIconHeight(Float.valueOf(this.content));
						}
						else if(this.curTag.equals("icon_path"))
						{
							this.coord.setIconPath(this.content);
						}
					}
				}
			}
		}
	}

	

	
}
