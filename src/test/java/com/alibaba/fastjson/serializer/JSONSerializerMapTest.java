/*
 * Stores two no-op serializers in a JSONSerializerMap and checks lookup by class. A second put
 * under a key keeps the first mapping and reports the key as already present, and an unknown class
 * gives null.
 */
package com.alibaba.fastjson.serializer;

import static org.junit.Assert.*;

import org.junit.Test;

public class JSONSerializerMapTest {

    private final ObjectSerializer first = (s, o, name, type, features) -> {};
    private final ObjectSerializer second = (s, o, name, type, features) -> {};

    @Test
    public void findsByClassAndKeepsAnExistingMapping() {
        JSONSerializerMap map = new JSONSerializerMap(4);
        assertFalse(map.put(String.class, first));
        assertFalse(map.put(Integer.class, second));
        // true means the key was already present; the assertions below show the first serializer
        // is kept.
        assertTrue(map.put(String.class, second));

        assertSame(first, map.get(String.class));
        assertSame(second, map.get(Integer.class));
        assertNull(map.get(Long.class));
        // size counts distinct keys, and the repeated String put adds none.
        assertEquals(2, map.size());
    }
}
