package q6;

import java.util.HashMap;
import java.util.Map;

/** Registry of JSON encoders by the class they encode. */
public class d_2 implements p6.a_2 {
    public final Map<Class, Object> encoders = new HashMap<>();

    public d_2 a(Class type, Object encoder) {
        encoders.put(type, encoder);
        return this;
    }
}
