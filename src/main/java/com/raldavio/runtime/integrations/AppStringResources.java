/*
 * Maps text shown by the app to resource-style identifiers and produces anonymized copies of text
 * that is not a known resource string. The constructor starts a background thread that runs load()
 * while holding lock. load() reads id lists from a bundled data file, resolves them through the
 * app's Resources, and adds literal texts from preference, menu and layout XML and framework
 * strings found by reflection. Strings containing a format specifier become prefix/postfix
 * patterns instead of exact entries. The lookups return null when loading has not yet started,
 * wait on lock while it is running, and afterwards read the published map and pattern list; probe
 * strings are merged on top of the app entries.
 */
package com.raldavio.runtime.integrations;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Pair;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.network.AnonymizedText;
import com.raldavio.runtime.util.RuntimeLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatPrecisionException;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppStringResources {

	/**
	 * Exact text to identifier, app entries merged with probe entries; stays null until load()
	 * publishes it, and the lookups use that null to detect an unfinished load.
	 */
	private volatile HashMap<CharSequence, String> charSequenceResourceNames;
	/**
	 * load()'s result without probe entries, kept so that setProbesStrings can rebuild the merged
	 * map without reloading.
	 */
	private HashMap<CharSequence, String> appCharSequenceResourceNames = new HashMap<CharSequence, String>();
	private HashMap<CharSequence, String> probeCharSequenceResourceNames = new HashMap<CharSequence, String>();
	/**
	 * Patterns from format strings, app strings first and framework strings after, so the lookups'
	 * first-match loop prefers app patterns.
	 */
	private volatile List<Pair<ResourceStringPattern, String>> patternResourceNames = new ArrayList<Pair<ResourceStringPattern, String>>();	

	private static final Map<Character, String> CHARACTER_NAMES = new HashMap<Character, String>(); 
	private static final Object[] CHARACTERS = {
		'.', "dot",
		':', "colon",
		';', "semicolon",
		'/', "slash",
		'&', "and",
		'|', "or",
		'!', "exclamation",
		'?', "question",
		'%', "percentage",
		'+', "plus",
		'-', "minus",
		'*', "start"
	};
	
	static {
		// CHARACTERS alternates character and name, so the step is 2 and entry i+1 is the name for
		// entry i.
		for(int i=0; i<CHARACTERS.length; i+=2) {
			CHARACTER_NAMES.put((Character)CHARACTERS[i], (String)CHARACTERS[i+1]);
		}
	}
	
	/**
	 * Guards load() and the probe merge, so a merge cannot interleave with the initial load.
	 */
	private Object lock = new Object();
	
	public AppStringResources() {
		new Thread(new Runnable() {
			@Override
			public void run() {				
				// Holding lock for the whole load makes lookups that find the map still null block
				// here until it is published, instead of returning null.
				synchronized (lock) {
					long ts = System.currentTimeMillis();
					load();
					RuntimeLog.d("String resources", "Loading strings took " + (System.currentTimeMillis() - ts));
				}				
			}
		}).start();
	}
	
	public void setProbesStrings(List<String> strings) {
		// Duplicate strings keep their first entry, though makeIdentifier gives a duplicate the
		// same value anyway.
		HashMap<CharSequence, String> map = new HashMap<CharSequence, String>();
		for (String string : strings) {
			if (!map.containsKey(string)) {
				map.put(string, makeIdentifier(string));
			}
		}
		// Assigned before taking lock: if load() has not merged yet it reads this field itself; if
		// it has finished, the block below merges; either path ends with the probes included.
		probeCharSequenceResourceNames = map;
		
		synchronized (lock) {
			if (this.charSequenceResourceNames != null) {
				HashMap<CharSequence, String> names = new HashMap<CharSequence, String>();
				names.putAll(appCharSequenceResourceNames);
				// Probe entries are added last, so they replace app entries for the same text.
				names.putAll(probeCharSequenceResourceNames);
				this.charSequenceResourceNames = names;
			}
		}
	}
	
	public String getResourceName(CharSequence s) {
		String to = null;
		// Null or empty text never has a name and returns null.
		if(s!=null && s.length()!=0) { 
			if (this.charSequenceResourceNames == null) {
				RuntimeLog.d("String resources", "getResourceName() before loading strings");
				// Either load() is running and this blocks until it ends, or it has not started
				// yet and the check below still sees null and returns null.
				synchronized (lock) {
					if (this.charSequenceResourceNames != null) {
						return getResourceName(s);
					}
				}
				return null;
			}
			
			// An exact match wins; the patterns are only tried when no exact entry exists, and the
			// first matching pattern supplies the name.
			to = (String) charSequenceResourceNames.get(s);
			if (to == null) {
				String text = s.toString();
				for (Pair<ResourceStringPattern, String> pair : patternResourceNames) {
					if (pair.first.matches(text)) {
						to = pair.second;
						break;
					}
				}
			}
		}		
		return to;
	}
	
	public String getAnonymousText(CharSequence s) {
		if (s == null) {
			return null;
		}
		
		if (this.charSequenceResourceNames == null) {
			RuntimeLog.d("String resources", "getAnonymousText() before loading strings");
			synchronized (lock) {
				if (this.charSequenceResourceNames != null) {
					return getAnonymousText(s);
				}
			}
			return null;
		}
		
		String identifier = (String) charSequenceResourceNames.get(s);
		if(identifier!=null) {
			// Text that is itself a known resource string is returned unchanged.
			return s.toString();
		} else {
			String text = s.toString();
			for (Pair<ResourceStringPattern, String> pair : patternResourceNames) {
				if (pair.first.matches(text)) {
					// Returns the pattern's fixed parts around an ellipsis, e.g. "Deleted %d
					// files" gives "Deleted … files".
					return pair.first.getAnonymousText();
				}
			}
			
			return AnonymizedText.anonymize(s);
		}
	}
	
	/**
	 * Reduces a format string to its leading literal (prefix) and its last literal (postfix);
	 * everything between them counts as variable.
	 */
	private static class ResourceStringPattern {
		public ResourceStringPattern(String string) {
			try {
				int i=0;
				final int length = string.length();
				while(i<length) {
					int nextFormat = string.indexOf('%', i);
					// Literal segments: the first one becomes prefix, each later one overwrites
					// postfix. For "a %s b %d c" the result is prefix "a " and postfix " c".
					if (string.charAt(i)!='%') {
						if(nextFormat==-1)
							nextFormat = length;
						String s = string.substring(i, nextFormat);
						if (prefix == null) {
							prefix = s;	
						} else {
							postfix = s;
						}
						i = nextFormat;
					} else {
						// hasFormat is set only after the parser succeeds, so "100%" (trailing
						// '%', parser throws at the end) stays a plain non-pattern string with
						// prefix "100".
						FormatSpecifierParser parser = new FormatSpecifierParser(string, ++i);
						hasFormat = true;
						if (prefix == null) {
							prefix = "";
						} else {
							// A specifier after text resets postfix to "", so a string ending in a
							// specifier has an empty postfix.
							postfix = "";
						}
						i = parser.getEndIdx();
					}
				}
			} catch (Throwable e) {
				// ignore
			}
			// Empty input or an early exception can leave either part unset; "" keeps matches()
			// and isValid() from hitting null.
			if (prefix == null) {
				prefix = "";
			}
			if (postfix == null) {
				postfix = "";
			}
		}
		
		public boolean isPattern() {
			return hasFormat;
		}
		
		public boolean matches(String s) {
			// Only the two ends are checked, so any middle text matches, including the empty
			// middle.
			return s.startsWith(prefix) && s.endsWith(postfix);
		}
		
		public boolean isValid() {
			// Requires at least 5 fixed characters in total; "a %s b %d c" has 2 + 2 = 4 and is
			// rejected, so very short patterns are not used as matches.
			return prefix.length() + postfix.length() >= 5;
		}
		
		public String getAnonymousText() {
			return prefix + "\u2026" + postfix;
		}
		
		// Parses a single format specifier starting right after '%'
		private class FormatSpecifierParser {
		
			/**
			 * Follows the order of java.util.Formatter specifiers: argument index, flags, width,
			 * precision, optional 't'/'T' time prefix, then one conversion character, advancing
			 * cursor past each part. For "%1$s" it sets index "1", no flags or width, and conv
			 * "s", ending just past 's'.
			 */
			public FormatSpecifierParser(String format, int startIdx) {
				this.format = format;
				this.cursor = startIdx;
		        // Index
		        if (nextIsInt()) {
		            String int1 = nextInt();
		            if (peek() == '$') {
		                index = int1;
		                advance();
		            } else if (int1.charAt(0) == '0') {
		                // This is a flag, skip to parsing flags.
		                back(int1.length());                
			        } else {
			        	// Order of operations means the width is checked after Flags -- we save the value of 'int1'
			            // here for later use if there are no flags.
			            width = int1;
			        }
		        }

		        flags = "";  
		        // Skipped when width was already taken from the leading number, since flags cannot
		        // follow the width.
		        while (width == null && ",-(+# 0<".indexOf(peek()) >= 0) {
		            flags += advance();
		        }
		        
		        if (width == null && nextIsInt()) {
		            width = nextInt();
		        }

		        // Precision
		        if (peek() == '.') {
		            advance();
		            if (!nextIsInt()) {
		                // A '.' must be followed by digits; the exception ends parsing and the
		                // constructor above ignores it.
		                throw new IllegalFormatPrecisionException(peek());
		            }
		            precision = nextInt();
		        }

		        // Time
		        if (peek() == 't' || peek() == 'T') {
		            timePrefix = String.valueOf(advance());            
		        }
		        
		        // Conversion
		        conv = String.valueOf(advance());
		    }

		    private String nextInt() {
		        int start = this.cursor;
		        while (nextIsInt()) {
		            advance();
		        }

		        return this.format.substring(start, cursor);
		    }

		    private boolean nextIsInt() {
		        return !isEnd() && Character.isDigit(peek());
		    }

		    private char peek() {
		        if (isEnd()) {
		            // Running off the end throws, which the pattern constructor catches; this is
		            // how a trailing or truncated specifier is handled.
		            throw new UnknownFormatConversionException("End of String");
		        }
		        
		        return this.format.charAt(cursor);
		    }

		    private char advance() {
		        if (isEnd()) {
		            throw new UnknownFormatConversionException("End of String");
		        }
		    
		        return this.format.charAt(cursor++);
		    }

		    private void back(int len) {
		        this.cursor -= len;
		    }    

		    private boolean isEnd() {
		        return this.cursor == this.format.length();
		    }
		    
		    public int getEndIdx() {
		    	return this.cursor;
		    }
		    
		    private String index;
		    private String flags;
		    private String width;
		    private String precision;
		    private String timePrefix;
		    private String conv;
		    
		    private final String format;
		    private int cursor;
		
		}
		
		private boolean hasFormat;
		private String prefix;
		private String postfix;
	}
	
	/**
	 * Lowercases letters and digits and turns each run of other characters into one '_', trimming
	 * at the ends; "Save & Exit!" gives "save_exit".
	 */
	public String makeIdentifier(String s) {
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<s.length();i++) {
			final char c = s.charAt(i);
			if(Character.isLetterOrDigit(c)) { 
				buffer.append(Character.toLowerCase(c));
			} else {
				// The check on the last character collapses a run of separators into one space and
				// skips separators before the first letter.
				if(buffer.length()>0 && buffer.charAt(buffer.length()-1)!=' ') {
					buffer.append(' ');
				}
			}
		}
		String es = buffer.toString().trim();
		if(es.length()>0) {
			return es.replace(' ', '_');
		} else {
			// Text with no letters or digits is named after its known punctuation characters, e.g.
			// "?!" gives "questionexclamation"; unknown characters are dropped, and "chars" is
			// used when nothing is left.
			buffer = new StringBuffer();
			for(int i=0;i<s.length();i++) {
				final char c= s.charAt(i);
				String cs = CHARACTER_NAMES.get(c);
				if(cs!=null) {
					buffer.append(cs);
				}
			}
			if(buffer.length()>0) {
				return buffer.toString();
			} else {
				return "chars";
			}
		}
	}
	
	private void load() {
		HashMap<CharSequence, String> charSequenceResourceNames = new HashMap<CharSequence, String>();
		List<Pair<ResourceStringPattern, String>> appStringsPatterns = new ArrayList<Pair<ResourceStringPattern, String>>();
		
		final List<String> acStringsIdentifiers = new ArrayList<String>();
		final List<Integer> acStringsIds = new ArrayList<Integer>();
		final List<Integer> acStringArraysIds = new ArrayList<Integer>();
		final List<Integer> acMenusIds = new ArrayList<Integer>();
		final List<Integer> acLayoutsIds = new ArrayList<Integer>();
		final List<Integer> acPrefsIds = new ArrayList<Integer>();
		// The arguments follow the parameter order: strings, string arrays, prefs, menus, layouts,
		// then literal texts.
		loadResourcesFromFile("res.dat.jet", acStringsIds, acStringArraysIds, acPrefsIds, acMenusIds, acLayoutsIds, acStringsIdentifiers);
		Resources resources = RT.getApplication().getResources();
		for(int id : acStringsIds) {
			try {
				final String identifier = fixName(resources.getResourceEntryName(id));
				final String s = resources.getString(id);
				ResourceStringPattern pattern = new ResourceStringPattern(s);
				if (pattern.isPattern()) {
					if (pattern.isValid())
						appStringsPatterns.add(Pair.create(pattern, identifier));
				} else {
					if(charSequenceResourceNames.containsKey(s)) {
						String existName = charSequenceResourceNames.get(s);
						// When two app strings share the same text, the shorter identifier is kept
						// and a tie keeps the earlier one.
						if(existName.length()<=identifier.length()) continue;
					}
					charSequenceResourceNames.put(s, identifier);
				}
			} catch (Throwable e) {
				// ignore
			}
		}
		
		for(int id : acStringArraysIds) {
			try {
				String resourceEntryName = resources.getResourceEntryName(id);
				String[] names = resources.getStringArray(id);
				for (int i = 0; i < names.length; i++) {
					String name = names[i];
					// Array items are named by entry name and position, e.g. "days:0", with the
					// same shorter-name rule.
					final String identifier = resourceEntryName + ":" + i;
					if (charSequenceResourceNames.containsKey(name)) {
						String existName = charSequenceResourceNames.get(name);
						if(existName.length()<=identifier.length()) continue;
					}
					charSequenceResourceNames.put(name, identifier);
				}
			} catch (Throwable t) {
                // ignore
            }
		}
		
		for(int id : acPrefsIds) {
			try {
				List<Pair<String, String>> keyAndTitlesTmp = new ArrayList<Pair<String, String>>();
				List<String> textsTmp = new ArrayList<String>();
				loadPrefs(resources, id, keyAndTitlesTmp, textsTmp);
				for(Pair<String, String> p : keyAndTitlesTmp) {
					// A preference title maps to its key unconditionally, replacing any name set
					// earlier for the same text.
					charSequenceResourceNames.put(p.second, p.first);
				}
				for(String s : textsTmp) {
					if(!charSequenceResourceNames.containsKey(s)) {
						charSequenceResourceNames.put(s, makeIdentifier(s));
					}
				}
			} catch (Throwable e) {
				// ignore
			}
		}
		
		for(int id : acMenusIds) {
			try {
				List<String> titlesTmp = new ArrayList<String>();
				loadMenuItems(resources, id, titlesTmp);
				for(String s : titlesTmp) {
					if(!charSequenceResourceNames.containsKey(s)) {
						charSequenceResourceNames.put(s, makeIdentifier(s));
					}
				}
			} catch (Throwable e) {
				// ignore
			}
		}
		
		for(int id : acLayoutsIds) {
			try {
				List<String> titlesTmp = new ArrayList<String>();
				loadViews(resources, id, titlesTmp);
				for(String s : titlesTmp) {
					if(!charSequenceResourceNames.containsKey(s)) {
						charSequenceResourceNames.put(s, makeIdentifier(s));
					}
				}
			} catch (Throwable e) {
				// ignore
			}
		}
		
		// These literal texts come from the data file itself and only fill in texts that have no
		// name yet.
		for(String s : acStringsIdentifiers) {
			if(!charSequenceResourceNames.containsKey(s)) {
				charSequenceResourceNames.put(s, makeIdentifier(s));
			}
		}
		
		List<Integer> appStringsIds = new ArrayList<Integer>();
		// Framework strings are collected from two R classes via reflection; if either class
		// cannot be loaded, it adds nothing.
		loadResourcesFromClass("android.R$string", appStringsIds);
		loadResourcesFromClass("com.android.internal.R$string", appStringsIds);
		
		
		for (int id : appStringsIds) {
			try {
				final String identifier = fixName(resources.getResourceEntryName(id));
				final String s = resources.getString(id);
				ResourceStringPattern pattern = new ResourceStringPattern(s);
				if (pattern.isPattern()) {
					if (pattern.isValid())
						appStringsPatterns.add(Pair.create(pattern, identifier));
				} else {
					// Framework strings only fill gaps, so app names always take precedence.
					if (!charSequenceResourceNames.containsKey(s)) {
						charSequenceResourceNames.put(s, identifier);
					}
				}
			} catch (Throwable e) {
				// ignore
			}
		}
		
		// Save strings in application resources for faster reset with probe strings
		this.appCharSequenceResourceNames = charSequenceResourceNames;
		HashMap<CharSequence, String> names = new HashMap<CharSequence, String>();
		names.putAll(appCharSequenceResourceNames);
		names.putAll(probeCharSequenceResourceNames);
		// Same for patterns: the list built above is assigned whole
		this.patternResourceNames = appStringsPatterns;
		this.charSequenceResourceNames = names;
	}
	
	/**
	 * Replaces three framework entry names with short words and passes others through.
	 */
	private String fixName(String res) {
		switch(res) {
			case "action_bar_up_description":
				return "up";
			case "floating_toolbar_open_overflow_description":
			case "abc_action_menu_overflow_description":
				return "more";
		}
		return res;
	}
	
	/**
	 * Collects literal "text" attribute values from every start tag of a layout; values starting
	 * with '@' are treated as references and skipped.
	 */
	private void loadViews(Resources resources, int resId, List<String> stringsIdentifiers) throws XmlPullParserException, IOException {
		final XmlResourceParser parser = resources.getLayout(resId);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
            	for(int i=0; i<parser.getAttributeCount(); i++) {
	             	String name = parser.getAttributeName(i);
	            	if("text".equals(name)) {
	            		String text = parser.getAttributeValue(i);
	            		// Literal menu "title" values are collected the same way as layout texts.
	            		if (!text.startsWith("@")) {
	            			stringsIdentifiers.add(text);
	            		}
	            	}
            	}
            }
            eventType = parser.next();
        }
        parser.close();
	}
	
	private void loadMenuItems(Resources resources, int resId, List<String> stringsIdentifiers) throws XmlPullParserException, IOException {
		final XmlResourceParser parser = resources.getXml(resId);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
            	for(int i=0; i<parser.getAttributeCount(); i++) {
	             	String name = parser.getAttributeName(i);
	            	if("title".equals(name)) {
	            		String title = parser.getAttributeValue(i);
	            		if (!title.startsWith("@")) {
	            			stringsIdentifiers.add(title);
	            		}
	            	}
            	}
            }
            eventType = parser.next();
        }
        parser.close();
	}
	
	/**
	 * Collects every literal attribute value of each start tag into stringsIdentifiers, and for
	 * tags that have both key and title also records a key/title pair.
	 */
	private void loadPrefs(Resources resources, int resId, List<Pair<String, String>> keyAndTitles, List<String> stringsIdentifiers) throws XmlPullParserException, IOException {
		final XmlResourceParser parser = resources.getXml(resId);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
            	String title = null;
            	String key = null;
            	for(int i=0; i<parser.getAttributeCount(); i++) {
	             	String name = parser.getAttributeName(i);
	            	if("key".equals(name)) {
	            		key = parser.getAttributeValue(i);
	            	} else if("title".equals(name)) {
	            		title = parser.getAttributeValue(i);
	            		if (!title.startsWith("@")) {
	            			stringsIdentifiers.add(title);
	            		}
	            	} else {
	            		String text = parser.getAttributeValue(i);
	            		if (!text.startsWith("@")) {
	            			stringsIdentifiers.add(text);
	            		}
	            	}
            	}
            	if(key!=null && title!=null) {
            		String t = null;
            		// A referenced title is read as "@" followed by a decimal resource id and
            		// resolved to its text; if that fails, t stays null.
            		if(title.startsWith("@")) {
            			try {
            				int id = Integer.parseInt(title.substring(1));
	            			t = resources.getString(id);
            			} catch (Throwable e) {
            				// ignore
            			}
            		} else {
            			t = title;
            		}
            		keyAndTitles.add(new Pair<String, String>(key, t));
            	}
            }
            eventType = parser.next();
        }
        parser.close();
	}
	
	/**
	 * Reads six sections, each an int count followed by that many entries: five lists of int
	 * resource ids, then a list of modified-UTF-8 strings. Any failure stops reading, and the
	 * lists keep what was read before it.
	 */
	private void loadResourcesFromFile(String file, List<Integer> strings, List<Integer> stringArrays, List<Integer> prefs,
			List<Integer> menus, List<Integer> layouts, List<String> stringIdentifiers) {
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(RT.getApplication().getClassLoader()
					.getResourceAsStream(file)));
			
			int length = dis.readInt();
			for(int i=0; i<length; i++) {
				strings.add(dis.readInt());
			}
			
			length = dis.readInt();
			for(int i=0; i<length; i++) {
				stringArrays.add(dis.readInt());
			}
			
			length = dis.readInt();
			for(int i=0; i<length; i++) {
				prefs.add(dis.readInt());
			}
			
			length = dis.readInt();
			for(int i=0; i<length; i++) {
				menus.add(dis.readInt());
			}
			
			length = dis.readInt();
			for(int i=0; i<length; i++) {
				layouts.add(dis.readInt());
			}
			
			length = dis.readInt();
			for(int i=0; i<length; i++) {
				stringIdentifiers.add(dis.readUTF());
			}
			 
			dis.close();
		} catch (Throwable e) {
			// ignore
		}
	}
	
	/**
	 * Adds the value of every static int field of the named class; field.get(null) works because
	 * the fields are static and returns a boxed Integer.
	 */
	private void loadResourcesFromClass(String className, List<Integer> list) {
	    try {
	        Class<?> cls = Class.forName(className);
	        Field[] declaredFields = cls.getDeclaredFields();
	        for (Field field : declaredFields)
	        	try {
	        		if(Modifier.isStatic(field.getModifiers()) && field.getType()==Integer.TYPE) {
	        			Integer res = (Integer) field.get(null);
	        			if(res!=null)
	        				list.add(res);
	        		}
	        	} catch (Exception e) {
	        		// ignore
	        	}
	    } catch (Throwable e) {
	    	// ignore
	    }
	}
	
}
