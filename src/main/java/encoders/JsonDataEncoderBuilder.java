package encoders;

import java.util.HashMap;
import java.util.Map;

/** Registry of JSON encoders by the class they encode. */
public class JsonDataEncoderBuilder implements EncoderConfig {
    public final Map<Class, Object> encoders = new HashMap<>();

    public JsonDataEncoderBuilder registerEncoder(Class type, Object encoder) {
        encoders.put(type, encoder);
        return this;
    }
}
