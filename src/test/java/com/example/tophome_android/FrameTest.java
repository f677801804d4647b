/*
 * Checks the frame codec: a OneOrder frame carries the length field and trailing check byte that
 * BaseUtil.getLengthAndCheck computes from the same fields, text content is hex-encoded before it
 * is counted, and the hex, text and byte conversions round-trip.
 */
package com.example.tophome_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.example.tophome_android.bean.OneOrder;
import com.example.tophome_android.util.BaseUtil;
import com.example.tophome_android.util.DataUtil;

import org.junit.Test;

public class FrameTest {

    @Test
    public void oneOrderCarriesLengthAndCheck() {
        // 6 + 6 + 1 bytes of ids and order, 1 check byte: 14; 02 + 6 * FF + 01 = 5FD, low byte FD
        assertEquals("55AA000E020000000000FFFFFFFFFFFF01FD", new OneOrder("FFFFFFFFFFFF", "020000000000", "01", "").getFullOrder());
        // Content FFE4 adds two bytes, so the length is 6 + 6 + 1 + 2 + 1 = 16, which is 0010 in
        // hex at characters 4 to 8, right after the 55AA head.
        String frame = new OneOrder("ACCF23A10002", "020000000000", "06", "FFE4").getFullOrder();
        String[] lengthAndCheck = BaseUtil.getLengthAndCheck("ACCF23A10002", "020000000000", "06", "FFE4", true);
        assertEquals("0010", lengthAndCheck[0]);
        assertEquals(lengthAndCheck[0], frame.substring(4, 8));
        assertEquals(lengthAndCheck[1], frame.substring(frame.length() - 2));
    }

    @Test
    public void textContentIsHexEncodedFirst() {
        // With false, the text "AB" is first turned into its hex 4142, so both calls count the
        // same bytes.
        assertArrayEquals(BaseUtil.getLengthAndCheck("FFFFFFFFFFFF", "020000000000", "22", "4142", true),
                BaseUtil.getLengthAndCheck("FFFFFFFFFFFF", "020000000000", "22", "AB", false));
    }

    @Test
    public void hexAndTextRoundTrip() {
        // UTF-8 gives three bytes for each of these characters, six bytes in all.
        assertEquals("E5AEA2E58E85", BaseUtil.str2HexStr("客厅"));
        assertEquals("客厅", BaseUtil.hexStr2Str("E5AEA2E58E85"));
        assertEquals("", BaseUtil.str2HexStr(""));
        // Mixed-case hex is parsed into bytes and printed back upper case, with a space between
        // bytes.
        assertEquals("0A FF 3C", BaseUtil.byte2HexStr(DataUtil.SendHexData("0aFF3C")));
    }
}
