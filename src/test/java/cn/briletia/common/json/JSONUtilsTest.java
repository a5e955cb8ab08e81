/*
 * Checks JSONUtils.parseJSONToObject against bean classes whose field names match the JSON keys.
 * It covers type coercion, nested beans and arrays, maps, transient fields, defaults kept for
 * absent or null keys, and a top-level array filling a JSONArrayBean. It also checks that every
 * malformed or mismatched input ends in a JSONParseException.
 */
package cn.briletia.common.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

import cn.briletia.common.exception.JSONParseException;

/** The server's snake_case JSON mapped onto beans by field name; every failure is a JSONParseException. */
public class JSONUtilsTest {

    public static class Bonus implements JSONBean {
        private static final long serialVersionUID = 1L;
        int min;
        int max;
    }

    public static class Item implements JSONBean {
        private static final long serialVersionUID = 1L;
        private String coupon_title;
        private String coupon_price;
        private boolean is_support;
        /**
         * The -1 initial value lets the tests tell a missing or null distance from one the reply
         * set.
         */
        private double distance = -1;
    }

    public static class Page implements JSONBean {
        private static final long serialVersionUID = 1L;
        private int city_id;
        private long server_time;
        private String[] license_prefixes;
        private Item[] couponlist;
        private Bonus bonus;
        Map<String, Object> extras;
        /**
         * Transient, so parsing must leave "kept" in place even though the reply has a skipped
         * key.
         */
        private transient String skipped = "kept";
    }

    /**
     * A top-level JSON array fills this list; getGenericClass tells the parser what type to build
     * for each element.
     */
    public static class ItemList extends ArrayList<Item> implements JSONArrayBean<Item> {
        private static final long serialVersionUID = 1L;

        @Override
        public Class<Item> getGenericClass() {
            return Item.class;
        }
    }

    /**
     * The error-reply shape, with result and errormsg. Any reply can be probed against it, and
     * keys it lacks are ignored.
     */
    public static class Msg implements JSONBean {
        private static final long serialVersionUID = 1L;
        int result;
        String errormsg;
    }

    @Test
    public void mapsSnakeCaseKeysNestedBeansAndArrays() throws Exception {
        // The reply mixes coercions, an unknown key, a transient key, nested beans, a bean array
        // and a free-form object, so one parse exercises them all.
        Page p = JSONUtils.parseJSONToObject(Page.class, "{\"city_id\":\"2\",\"server_time\":1700000000123,"
                + "\"license_prefixes\":[\"京\",\"津\"],\"skipped\":\"x\",\"unknown\":1,"
                + "\"couponlist\":[{\"coupon_title\":\"半价\",\"coupon_price\":12.5,\"is_support\":1},"
                + "{\"coupon_title\":\"免单\",\"is_support\":false,\"distance\":null}],"
                + "\"bonus\":{\"min\":1,\"max\":5},\"extras\":{\"details\":\"仅限堂食\",\"tags\":[1]}}");
        // "2" arrives as a string and is converted to the int field.
        assertEquals(2, p.city_id);
        assertEquals(1700000000123L, p.server_time);
        assertArrayEquals(new String[] { "京", "津" }, p.license_prefixes);
        assertEquals("kept", p.skipped);
        assertEquals(2, p.couponlist.length);
        assertEquals("半价", p.couponlist[0].coupon_title);
        // The number 12.5 becomes the string "12.5" for a String field.
        assertEquals("12.5", p.couponlist[0].coupon_price);
        // 1 counts as true for a boolean field.
        assertTrue(p.couponlist[0].is_support);
        assertFalse(p.couponlist[1].is_support);
        // A JSON null leaves the field's initial -1 in place.
        assertEquals(-1, p.couponlist[1].distance, 0);
        assertEquals(5, p.bonus.max);
        assertEquals("仅限堂食", p.extras.get("details"));
        // Inside a Map field, a nested JSON array becomes a Java list, so [1] equals
        // Arrays.asList(1).
        assertEquals(java.util.Arrays.asList(1), p.extras.get("tags"));
    }

    @Test
    public void topLevelArrayFillsArrayBean() throws Exception {
        ItemList list = JSONUtils.parseJSONToObject(ItemList.class,
                "[{\"coupon_title\":\"a\",\"distance\":300},{\"coupon_title\":\"b\"}]");
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).coupon_title);
        assertEquals(300, list.get(0).distance, 0);
        // The second element has no distance key, so it keeps its initial -1.
        assertEquals(-1, list.get(1).distance, 0);
    }

    @Test
    public void errorReplyProbeAndBadInputThrowOnlyJSONParseException() throws Exception {
        Msg m = JSONUtils.parseJSONToObject(Msg.class, "{\"result\":0,\"errormsg\":\"余额不足\"}");
        assertEquals("余额不足", m.errormsg);
        // A reply without the probed keys parses without error and leaves errormsg null.
        Msg plain = JSONUtils.parseJSONToObject(Msg.class, "{\"shoplist\":[]}");
        assertNull(plain.errormsg);

        // Covers wrong shape, null, blank, cut-off and non-JSON text, and values that cannot
        // become an int. Each must fail with JSONParseException rather than with another exception
        // type.
        String[][] bad = { { "array into object bean", "[1,2]" }, { "null", null }, { "empty", " " },
                { "malformed", "{\"result\":" }, { "not json", "<html>" }, { "object as int", "{\"result\":{}}" },
                { "text as int", "{\"result\":\"abc\"}" } };
        for (String[] b : bad) {
            try {
                JSONUtils.parseJSONToObject(Msg.class, b[1]);
                fail(b[0] + ": no exception");
            } catch (JSONParseException expected) {
                // the only failure callers catch
            }
        }
        try {
            // The reverse mismatch: a JSON object given to a list bean must also fail with
            // JSONParseException.
            JSONUtils.parseJSONToObject(ItemList.class, "{\"a\":1}");
            fail("object into list bean: no exception");
        } catch (JSONParseException expected) {
        }
    }
}
