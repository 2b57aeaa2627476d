package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltafen.sdriver.main.common.TripRequestType;

import org.junit.Test;

public class BitOpsTest {

    private static final FieldSpec BITS_4_TO_7 = new FieldSpec() {
        @Override
        public int getOffset() {
            return 4;
        }

        @Override
        public int getLength() {
            return 4;
        }
    };

    @Test
    public void masksSetClearAndTestOnlyTheirBits() {
        int value = BitOps.setFlag(0b0001, 0b0100);
        assertEquals(0b0101, value);
        assertTrue(BitOps.hasFlag(value, 0b0100));
        assertEquals(0b0001, BitOps.clearFlag(value, 0b0100));
        assertFalse(BitOps.hasFlag(0b0001, 0b0110));
    }

    @Test
    public void fieldWritesOnlyItsBitsAndReadsThemBack() {
        int value = BitOps.setStateField(BITS_4_TO_7, 0xFFFF0F0F, 0x1A);
        // 0x1A is cut to the field's 4 bits; bits outside 4-7 are kept.
        assertEquals(0xFFFF0FAF, value);
        assertEquals(0xA, BitOps.readField(BITS_4_TO_7, value));
        assertEquals(0, BitOps.readField(BITS_4_TO_7, BitOps.setStateFlag(BITS_4_TO_7, value, false)));
    }

    @Test
    public void bitFlagUsesValueShiftedByCode() {
        // GOING_CANCEL has code 4 and value 1, so its mask is bit 4.
        int state = BitOps.setBitFlag(TripRequestType.GOING_CANCEL, 0b1, true);
        assertEquals(0b10001, state);
        assertEquals(1, BitOps.countFlags(TripRequestType.GOING_CANCEL, state));
        assertEquals(0b1, BitOps.setBitFlag(TripRequestType.GOING_CANCEL, state, false));
        assertEquals(0b1, BitOps.setBitsValue(TripRequestType.GOING_CANCEL, state, 2));
    }
}
