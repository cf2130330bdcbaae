/*
 * Turns ItemStacks into strings and back for storage. encode writes a prefixed two-part string:
 * Paper's native byte form when the runtime offers serializeAsBytes, plus a Bukkit object-stream
 * form. decode prefers the native part, falls back to the Bukkit part, and reads unprefixed
 * strings as bare Bukkit data. The reflective method handles are looked up once at class load and
 * are null when absent, which turns the native path off. canRoundTrip runs both directions to
 * check that an item survives storage.
 */
package me.dalriria.tradeManager.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class ItemStackCodec {

    private static final String PREFIX = "TM_ITEM_V2:";

    /**
     * Null when ItemStack has no such method, in which case encode leaves the native part empty.
     */
    private static final Method serializeMethod = lookupMethod("serializeAsBytes");

    private static final Method deserializeMethod = lookupMethod("deserializeBytes", byte[].class);

    private ItemStackCodec() {
    }

    // Format: PREFIX + Base64 native bytes (may be empty) + ":" + Base64 Bukkit-serialized bytes
    public static String encode(ItemStack item) throws IOException {
        if (item == null) {
            throw new IllegalArgumentException("Cannot encode a null ItemStack.");
        }

        // Both encodings read from one clone, so serialization acts on a copy rather than the
        // caller's item.
        ItemStack clone = item.clone();

        byte[] bukkitData = serializeBukkit(clone);

        String bukkitPayload = Base64.getEncoder().encodeToString(bukkitData);

        String nativePayload = "";

        if (serializeMethod != null) {
            try {
                Object result = serializeMethod.invoke(clone);

                // A null, non-byte[] or empty result leaves the native part empty, and reflective
                // failures are swallowed, so the Bukkit part alone still yields a valid string.
                if (result instanceof byte[] bytes && bytes.length > 0) {
                    nativePayload = Base64.getEncoder().encodeToString(bytes);
                }
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
            }
        }

        // Base64 never contains ':', so this one separator splits cleanly; with no native bytes
        // the result is PREFIX + ":" + Bukkit data.
        return PREFIX + nativePayload + ":" + bukkitPayload;
    }

    public static ItemStack decode(String encodedItem) throws IOException, ClassNotFoundException {
        if (encodedItem == null || encodedItem.trim().isEmpty()) {
            throw new IOException("Cannot decode an empty ItemStack value.");
        }

        String trimmed = encodedItem.trim();

        if (trimmed.startsWith(PREFIX)) {
            return decodeV2(trimmed);
        }

        // Strings without the prefix are read as bare Base64 of a Bukkit object stream.
        return deserializeBukkit(trimmed);
    }

    private static ItemStack decodeV2(String encodedItem) throws IOException, ClassNotFoundException {
        String payload = encodedItem.substring(PREFIX.length());

        // Limit -1 keeps empty fields, so "TM_ITEM_V2::abc" gives ["", "abc"] instead of losing
        // the empty native part; any extra ':' yields more than two parts and is rejected.
        String[] parts = payload.split(":", -1);

        if (parts.length != 2) {
            throw new IOException("Invalid TradeManager ItemStack V2 data.");
        }

        String nativePayload = parts[0];
        String bukkitPayload = parts[1];

        IOException nativeFailure = null;

        // The native path is tried first, and its failure is recorded rather than thrown so the
        // Bukkit part can still be used.
        if (!nativePayload.isEmpty() && deserializeMethod != null) {
            try {
                byte[] nativeData = base64Decode(nativePayload);

                // The method is static, so the target is null; casting to Object passes the array
                // as one argument instead of spreading it as varargs.
                Object deserialized = deserializeMethod.invoke(null, (Object) nativeData);

                if (deserialized instanceof ItemStack result) {
                    return result;
                }

                nativeFailure = new IOException("Paper returned an invalid ItemStack object.");
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException exception) {
                nativeFailure = new IOException("Paper native ItemStack deserialization failed.", unwrapInvocation(exception));
            }
        }

        if (!bukkitPayload.isEmpty()) {
            try {
                return deserializeBukkit(bukkitPayload);
            } catch (IOException | ClassNotFoundException bukkitException) {
                if (nativeFailure != null) {
                    bukkitException.addSuppressed(nativeFailure);
                }

                throw bukkitException;
            }
        }

        // Reached only when the Bukkit part is empty: report the native failure if there was one,
        // otherwise neither part held data.
        if (nativeFailure != null) {
            throw nativeFailure;
        }

        throw new IOException("The encoded ItemStack contains no readable representation.");
    }

    private static byte[] serializeBukkit(ItemStack item) throws IOException {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream bukkitOutput = new BukkitObjectOutputStream(outputStream)) {

            bukkitOutput.writeObject(item);
            // Flushing pushes buffered object data into the byte array before it is read.
            bukkitOutput.flush();

            return outputStream.toByteArray();
        }
    }

    private static ItemStack deserializeBukkit(String base64Data) throws IOException, ClassNotFoundException {
        byte[] data = base64Decode(base64Data);

        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
             BukkitObjectInputStream bukkitInput = new BukkitObjectInputStream(inputStream)) {

            Object object = bukkitInput.readObject();

            // Rejects null and any other deserialized type, so callers only ever get an ItemStack.
            if (!(object instanceof ItemStack item)) {
                throw new IOException(
                        "Decoded data was not an ItemStack. Found: "
                                + (object == null ? "null" : object.getClass().getName())
                );
            }

            return item;
        }
    }

    /**
     * Base64 format errors become IOException, so callers handle one checked exception type.
     */
    private static byte[] base64Decode(String value) throws IOException {
        try {
            return Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException exception) {
            throw new IOException("Invalid Base64 ItemStack data.", exception);
        }
    }

    private static Method lookupMethod(String name, Class<?>... parameterTypes) {
        try {
            return ItemStack.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException exception) {
            return null;
        }
    }

    /**
     * Reflective invoke wraps the target method's own exception; unwrapping exposes that real
     * cause.
     */
    private static Throwable unwrapInvocation(Throwable throwable) {
        if (throwable instanceof InvocationTargetException invocationTargetException
                && invocationTargetException.getCause() != null) {
            return invocationTargetException.getCause();
        }

        return throwable;
    }

    /**
     * True only if encode then decode keeps both the amount and isSimilar equality; an IOException
     * or ClassNotFoundException counts as false.
     */
    public static boolean canRoundTrip(ItemStack item) {
        if (item == null) {
            return false;
        }

        try {
            ItemStack decoded = decode(encode(item));

            return item.getAmount() == decoded.getAmount()
                    && item.isSimilar(decoded);
        } catch (IOException | ClassNotFoundException exception) {
            return false;
        }
    }
}
