package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peltafen.sdriver.main.common.DriverOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewTripMessageTest {

    @Test
    public void noteReadsJsonOrPlainTextAndWritesJson() {
        NewTripMessage trip = new NewTripMessage();
        assertNull(trip.getNote().content);

        trip.note = "{\"p\":1,\"c\":\"abc 123\"}";
        assertEquals("abc 123", trip.getNote().content);

        trip.note = "App test";
        assertEquals("App test", trip.getNote().content);

        trip.setNote("call at gate");
        assertEquals("{\"c\":\"call at gate\"}", trip.note);
        assertEquals("call at gate", trip.getNote().content);
    }

    @Test
    public void calcTypeSitsAboveTheDriverOptions() {
        NewTripMessage trip = new NewTripMessage();
        assertNull(trip.getCalcType());
        trip.setOption(DriverOption.EXPORT_ELECTRONIC_INVOICE, true);

        trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);
        assertEquals(NewTripMessage.CalcType.CAR_CALC_FIX_PRICE, trip.getCalcType());
        trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 2);
        assertEquals(NewTripMessage.CalcType.CAR_CALC_AUTO_PRICE, trip.getCalcType());
        assertTrue(trip.isOptionEnabled(DriverOption.EXPORT_ELECTRONIC_INVOICE));
    }
}
