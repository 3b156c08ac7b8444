/*
 * Models an XML element tree in memory. Each node keeps a name, content, attributes, children in
 * insertion order and a parent link, and getXmlData serializes a node with its whole subtree
 * recursively. addChildTag sets each child's parent link, and children are looked up by index or
 * by name. Depth and widget ID are stored as given, not computed.
 */
package com.obletia.icongo.android.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tag {
	
	private String name;
	private String content;
	/**
	 * Each child sits in its own one-entry map keyed by the name it had when added, so renaming
	 * the child later does not change that key.
	 */
	private ArrayList<HashMap<String,Tag>> childs;
	private HashMap<String,String> attrs;
	private int depth;
	private Tag parentTag;
	private int ctlid;

	public Tag(String name,int depth,String content){
		this.name = name;
		this.depth = depth;
		this.content = content;
		childs = new ArrayList<HashMap<String,Tag>>();
		attrs = new HashMap<String,String>();
	}

	public String getXmlData(){

		// Attributes come out in HashMap iteration order and content is appended as is; for
		// example, name item with id=1 and content x gives <item id="1">x</item>.
		String data = "<"+name;
		
		if(attrs.size()>0){
			for(Map.Entry<String,String> e:attrs.entrySet()){
				data += " "+e.getKey()+"=\""+escapeAttrValue(e.getValue())+"\"";
			}
		}
		
		data += ">";
		
		if(content!=null){
			data+=content;
		}
		
		for(int j=0;j<childs.size();j++){
			data += getChildTag(j).getXmlData();
		}
		
		data+="</"+name+">";
		
		return data;
	}

	private static String escapeAttrValue(String value){
		// & is replaced first so that the ampersands of later entities are not escaped again; a<"b
		// becomes a&lt;&quot;b, and a null value becomes the text null.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// 深度
	public int getDepth() {
		return depth;
	}

	public void setTagName(String name){
		this.name = name;
	}
	
	// 标签名
	public String getTagName() {
		return name;
	}

	// 内容
	public String getContent() {
		return content;
	}
	
	public void setContent(String text){
		this.content = text;
	}

	// 增加子标签
	public void addChildTag(Tag t) {
		t.setParentTag(this);

		HashMap<String,Tag> map = new HashMap<String,Tag>();
		map.put(t.getTagName(), t);
		childs.add(map);
	}

	// 返回子标签数量
	public int getChildTagCount() {
		return childs.size();
	}

	// 返回特定标签
	public Tag getChildTag(int id) {
		// A negative id throws from ArrayList.get, while an id at or past the end returns null.
		return id < childs.size() ? (Tag)childs.get(id).values().toArray()[0] : null;
	}
	
	
	// 返回特定标签
	public Tag getChildTag(String name) {
		
		if(childs.size()==0){
			return null;
		}
		
		// Returns the first child added under that name; later children with the same name are
		// reachable only through getChildTagList(String).
		for(Map<String,Tag>map:childs){
			for(Map.Entry<String,Tag> e:map.entrySet()){
				if(e.getKey().equals(name)){
					return e.getValue();
				}
			}
		}
			
		return null;
	}
	
	// 返回子标签
	public ArrayList<Tag> getChildTagList() {
		
		ArrayList<Tag> taglist = new ArrayList<Tag>();
		
		for(int i=0;i<childs.size();i++){
			taglist.add(getChildTag(i));
		}
		
		return taglist;
	}
 
	// 返回特定标签
	public ArrayList<Tag> getChildTagList(String name) {
		
		ArrayList<Tag> taglist = new ArrayList<Tag>();
		
		for(int i=0;i<childs.size();i++){
			
			Tag child = getChildTag(i);
			// Compares against the child's current name, unlike getChildTag(String), which uses
			// the key stored when the child was added.
			if(name.equals(child.getTagName())){
				taglist.add(child);
			}
			
		}
		
		return taglist;
	}
	
	public int getWidgetId() {
		return ctlid;
	}

	public void setWidgetId(int id) {
		this.ctlid = id;
	}
	
	public void setParentTag(Tag ptagt){
		parentTag = ptagt;
	}
	
	public Tag getParentTag(){
		return parentTag;
	}
	
	public String getAttrValue(String key){
		return attrs.get(key);
	}
	
	public void addAttrItem(String key,String value){
		attrs.put(key, value);
	}
}
