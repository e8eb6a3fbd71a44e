/*
 * Holds one comment made of a date, an author name and a text, and converts it to and from a
 * single string of the form "Date:...^By:...^Content:...^". toString writes that form and
 * getComment reads it back, matching each field by its prefix. The constructor and setContent
 * remove ^ and ~ from the content so it cannot break the field or record separators. compare
 * orders two comments by the field named by one of the three prefix constants, and the collection
 * class uses it when sorting.
 */
package oct.pep;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class PepComment implements Cloneable{
  Date date;
  String byUser, content;
  /**
   * One formatter shared by every instance. It keeps only month, day and year, so a date that goes
   * through toString and back parses to the start of that day.
   */
  public static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
  public static final String DATE_FIELD = "Date:";
  public static final String BY_FIELD = "By:";
  public static final String CONTENT_FIELD = "Content:";
  /**
   * Ends every field in toString and is the only separator getComment splits on.
   */
  public static final String FIELD_DELIMITER = "^";
  
  public PepComment(String date, String byUser, String content) {
    this.date = new Date();
    setDate(date);
    // field and record delimiters are stripped from the user name, as from the content
    this.byUser = byUser.replaceAll("[\\^~]", "");
    // strip field and record delimiters from the content
    if(content.indexOf("^") > -1 || content.indexOf("~") > -1){
    	// StringTokenizer drops every ^ and ~ and the loop joins the pieces, so "a^b~c" becomes
    	// "abc"; content without either character is kept as given.
    	StringTokenizer st = new StringTokenizer(content,"^~");
    	content = new String();
    	while(st.hasMoreTokens()){
    		content += st.nextToken();
    	}
    }	
    this.content = content;
  }
  public PepComment() {
    date = new Date();
    byUser = "";
    content = "";
  }
  
  /**
   * Fields may come in any order. A token with no known prefix is ignored, and a missing field
   * keeps the no-argument defaults: the current time and empty strings. The content passes through
   * setContent, so it is stripped again.
   */
  public static PepComment getComment(String commentString) {
    StringTokenizer tokens = new StringTokenizer(commentString, "^");
    PepComment comment = new PepComment();
    while(tokens.hasMoreElements()) {
      String curTok = tokens.nextToken();
      if(curTok.startsWith(DATE_FIELD)) {
        comment.setDate(curTok.substring(DATE_FIELD.length()));
      }
      else if(curTok.startsWith(BY_FIELD)) {
        comment.setByUser(curTok.substring(BY_FIELD.length()));
      }
      else if(curTok.startsWith(CONTENT_FIELD)) {
        comment.setContent(curTok.substring(CONTENT_FIELD.length()));
      }
    }
    return comment;
  }
  /**
   * The trailing ^ produces no empty field on reading, because StringTokenizer skips empty tokens.
   */
  public String toString() {
    String retString = "";
    retString += DATE_FIELD + getDateString() + FIELD_DELIMITER;
    retString += BY_FIELD + byUser + FIELD_DELIMITER;
    retString += CONTENT_FIELD + content + FIELD_DELIMITER;
    return retString;
  }
  public String getDateString() {
    return DATE_FORMAT.format(this.date);
  }
  /**
   * @return Returns the date.
   */
  public Date getDate() {
    return date;
  }
  /**
   * @param dateString The date to set.
   */
  public void setDate(String dateString) {
    // An unparseable string leaves the previous date in place, which is the time of construction
    // when called from the constructor.
    try {
      this.date = DATE_FORMAT.parse(dateString);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setDate(Date date) {
    this.date = date;
  }
    
  /**
   * @return Returns the content.
   */
  public String getContent() {
    return content;
  }
  /**
   * @param content The content to set.
   */
  public void setContent(String content) {
  	// Uses the same stripping as the constructor, so content set here cannot split a field or
  	// record when it is serialized.
  	if(content.indexOf("^") > -1 || content.indexOf("~") > -1){
  		StringTokenizer st = new StringTokenizer(content,"^~");
  		String newContent = new String();
  		while(st.hasMoreTokens()){
  			newContent += st.nextToken();
  		}
  		content = newContent;
  	}		
    this.content = content;
  }
  /**
   * @return Returns the byUser.
   */
  public String getByUser() {
    return byUser;
  }
  /**
   * @param byUser The byUser to set.
   */
  public void setByUser(String byUser) {
    this.byUser = byUser;
  }
  /**
   * fieldName must equal one of the prefix constants, such as "By:". Any other name returns 0, so
   * every pair compares equal and a sort leaves the order unchanged.
   */
  public int compare(PepComment otherComment, String fieldName) {
    if(fieldName.equals(BY_FIELD)) {
      return getByUser().compareTo(otherComment.getByUser());
    }
    else if(fieldName.equals(CONTENT_FIELD)) {
      return getContent().compareTo(otherComment.getContent());
    }
    else if(fieldName.equals(DATE_FIELD)) {
      // Gives 1, -1 or 0 from Date ordering instead of a difference of millisecond values.
      if(getDate().after(otherComment.getDate())) {
        return 1;
      }
      if(getDate().before(otherComment.getDate())) {
        return -1;
      }
      return 0;
    }
    else return 0;
  }
  /**
   * Object.clone copies the fields shallowly, so the clone shares its Date and strings with the
   * original.
   */
  public Object clone() throws CloneNotSupportedException{
  	return super.clone();
  }
}
