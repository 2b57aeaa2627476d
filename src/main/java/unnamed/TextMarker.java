/*
 * Pairs an integer kind with a text at FieldIndex positions 0 and 1; ofText builds one with kind
 * NONE.
 */
package unnamed;

public class TextMarker
{
	public static final int NONE = 0;
	
	@FieldIndex
	public int kind;
	
	@FieldIndex(index = 1)
	public String text;
	
	public static TextMarker ofText(String text)
	{
		TextMarker marker = new TextMarker();
		
		marker.kind = NONE;
		marker.text = text;
		
		return marker;
	}
}
