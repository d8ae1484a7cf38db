package app.model2;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Value key made of a serial, flags and an optional JSON payload.
 */
public final class JsonRecordKey {
    public final int flags;
    public final JSONObject payload;
    public final long serial;

    /** Creates a key for {@code serial} with no flags and no payload. */
    public JsonRecordKey(long serial) {
        this.serial = serial;
        this.flags = 0;
        this.payload = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JsonRecordKey)) {
            return false;
        }
        final JsonRecordKey other = (JsonRecordKey) o;
        // Payloads compare with JSONObject.equals, which org.json does not override, so only the
        // same instance or two nulls match.
        return serial == other.serial
                && flags == other.flags
                && Objects.equal(payload, other.payload);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares; the constant false entry is identical for
        // every key.
        return Arrays.hashCode(new Object[]{
                Long.valueOf(serial),
                Integer.valueOf(flags),
                false,
                payload,
        });
    }
}
