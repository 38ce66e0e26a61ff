package io.sentry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Map;

/** Serializer of envelopes, objects and maps. */
public interface e0_2 {
    void B(g2_2 envelope, OutputStream stream);

    Object d(Reader reader, Class type);

    String f(Map map);

    Object h(BufferedReader reader, Class type, d_2 deserializer);

    void H(Object value, BufferedWriter writer);
}
