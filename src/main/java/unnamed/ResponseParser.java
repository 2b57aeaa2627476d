/*
 * Declares the three steps a parser provides: reading text from a BufferedReader, transforming
 * lines, and parsing a string into a ParseResult.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public interface ResponseParser {
    
    /**
     * Parses the response into a result.
     */
    public ParseResult parseResult(String response);
    
    /**
     * Reading may fail with an IOException, which is passed on to the caller.
     */
    public String readResponse(BufferedReader bufferedReader) throws IOException;
    
    public List<String> transformLines(List<String> readLines);
    
}
