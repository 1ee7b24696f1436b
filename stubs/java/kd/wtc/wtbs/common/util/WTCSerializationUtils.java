/* Stand-in for the suite's serialization helpers: Java serialization in Base64, and fastjson. */
package kd.wtc.wtbs.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public final class WTCSerializationUtils {

    private WTCSerializationUtils() {
    }

    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    public static Object deSerializeFromBase64(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return json == null ? null : JSON.parseObject(json, clazz);
    }
}
