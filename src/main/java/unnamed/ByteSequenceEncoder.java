/*
 * Builds an integer frame for a width and height pair. The frame starts with a fixed header and
 * then holds the four bytes of the packed size, most significant first. Any byte equal to 0xFF is
 * written twice.
 */
package unnamed;

public class ByteSequenceEncoder extends BaseFilter {
    
    protected static final int HEADER_VALUE = 0x1F;
    
    private int width = 80;
    private int height = 24;
    
    public ByteSequenceEncoder(int width, int height) {
        super(HEADER_VALUE, false, false, false, false);
        
        this.width = width;
        this.height = height;
    }
    
    public ByteSequenceEncoder(int width, int height, boolean port, boolean ping, boolean alert, boolean startBlock) {
        super(HEADER_VALUE, port, ping, alert, startBlock);
        
        this.width = width;
        this.height = height;
    }
    
    @Override
    public int[] encode() {
        
        // Packs width into the upper 16 bits and height into the lower 16, so 80 by 24 gives
        // 0x00500018.
        int alpha = (((width << 16) + height));
        
        // Starts at one header plus four data bytes and adds one slot for each byte that will be
        // 0xFF. For example, width 255 makes the low width byte 0xFF, so the size becomes 6.
        int arraySize = 5;
        if((width % 256) == 255) {
            arraySize++;
        }
        if((width / 256) == 255) {
            arraySize++;
        }
        if((height % 256) == 255) {
            arraySize++;
        }
        if((height / 256) == 255) {
            arraySize++;
        }
        
        int[] rets = new int[arraySize];
        rets[0] = HEADER_VALUE;
        
        // every 0xFF byte is written twice
        for(int i = 1, j = 24; i < arraySize; i++, j -= 8) {
            // Shifting by j = 24, 16, 8, 0 extracts each byte in turn. An inserted duplicate
            // advances i but not j, so the next byte still lands in the following slot, for
            // example [0x1F, 0x00, 0xFF, 0xFF, 0x00, 0x18].
            rets[i] = (alpha & (0xFF << j)) >>> j;
            if(rets[i] == 0xFF) {
                rets[++i] = 0xFF;
            }
        }
        
        return rets;
    }
    
}
