/*
 * Keeps an ordered list of comments and turns the whole list into UTF-8 bytes, or a list back out
 * of such bytes. Each record is a comment's toString followed by ~. sort reorders the list in
 * place by one comment field, using quicksort with the first element of each range as the pivot.
 */
package oct.pep;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

public class PepCommentVector extends Vector {
  private static final long serialVersionUID = 1L;
  public static final String RECORD_DELIMITER  ="~";
	public PepCommentVector() {
		super();
	}
  public PepComment getCommentAt(int i) {
    return (PepComment) elementAt(i);
  }
  public void addComment(PepComment comment) {
    addElement(comment);
  }
  public void addComment(String date, String byUser, String content) {
    addElement(new PepComment(date,byUser,content));
  }
  /**
   * Builds display lines of the form "date author text", joined with single spaces.
   */
  public String[] getComments() {
    int commentSize = size();
    String comments[] = new String[commentSize];
    for(int i = 0; i < commentSize; i++) {
      PepComment comment = getCommentAt(i);
      comments[i] = comment.getDateString() + " " + comment.getByUser() + " " + comment.getContent();
    }
    return comments;
  }
  public void sort(String fieldName) {
    // On an empty list endPos is -1, so the range check returns at once.
    sort(fieldName,0,size()-1);
  }
  
  public void sort(String fieldName, int startPos, int endPos) {
    if(startPos >= endPos) return;
    int pivotPos = partition(fieldName, startPos, endPos);
    sort(fieldName,startPos,pivotPos-1);
    sort(fieldName,pivotPos+1,endPos);
  }
  /**
   * The pointers move toward each other. Elements not greater than the pivot stay on the left,
   * greater ones go to the right, and an out-of-place pair is swapped. The pivot then goes into
   * the slot the final scan stops at, and that slot's element moves to startPos.
   */
  public int partition(String fieldName, int startPos, int endPos) {
    int pivotPos = startPos;
    int lessPointer = startPos+1;
    int greaterPointer = endPos;
    try {
      // The pivot is copied because its slot is overwritten by set during the final placement.
      PepComment pivotElement = (PepComment)getCommentAt(pivotPos).clone();
      while(lessPointer < greaterPointer) {
        while((lessPointer < endPos) && getCommentAt(lessPointer).compare(pivotElement, fieldName) <= 0) lessPointer++;
        while((greaterPointer > startPos) && getCommentAt(greaterPointer).compare(pivotElement, fieldName) > 0) greaterPointer--;
        if(lessPointer < greaterPointer) {
          PepComment temp = (PepComment)getCommentAt(lessPointer).clone();
          set(lessPointer, getCommentAt(greaterPointer));
          set(greaterPointer, temp);
          lessPointer++;
          greaterPointer--;
        }
      }
      while((greaterPointer > startPos) && getCommentAt(greaterPointer).compare(pivotElement, fieldName) >= 0) greaterPointer--;
      pivotPos=greaterPointer; // very important reassignment!!!
      set(startPos, getCommentAt(pivotPos));
      set(pivotPos, pivotElement);
      return pivotPos;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return pivotPos;
  }
  public int min(int a, int b) {
    if(a < b) return a;
    else return b;
  }
  /**
   * For two comments the result is record1~record2~ encoded as UTF-8.
   */
  public byte[] getBytes() {
    int size = size();
    String byteString = "";
    for(int i=0; i< size; i++) {
      byteString += elementAt(i).toString() + RECORD_DELIMITER;
    }
    try {
    	return byteString.getBytes("utf-8");
    }
    catch(UnsupportedEncodingException e) {
    	e.printStackTrace();
    }
    return null;
  }
  /**
   * Null input gives an empty list. Empty records between adjacent ~ characters are skipped by the
   * tokenizer.
   */
  public static PepCommentVector getComments(byte[] commentBytes) {
    PepCommentVector comments = new PepCommentVector();
    String commentString = "";
    if(commentBytes != null)
      commentString = new String(commentBytes, StandardCharsets.UTF_8);
    StringTokenizer commentTokens = new StringTokenizer(commentString, RECORD_DELIMITER);
    while(commentTokens.hasMoreTokens()) {
      PepComment comment = PepComment.getComment(commentTokens.nextToken());
      comments.addComment(comment);
    }
    return comments;
  }
  public void display() {
    for(int i = 0; i < size(); i++) {
      System.out.println(getCommentAt(i));
    }
  }
  /**
   * Appends the same comment objects from c, not copies, so later changes to one are seen through
   * both lists.
   */
  public void mergeComments(PepCommentVector c) {
  	if(c==null) return;
  	int noComments = c.size();
  	for(int i=0; i < noComments; i++) {
  		this.addComment(c.getCommentAt(i));
  	}
  }
}
