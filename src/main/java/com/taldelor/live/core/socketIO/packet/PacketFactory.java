/*
 * Maps packets to and from JSON by reflection, walking each class up to Object so that inherited
 * fields count too. SocketIOClient uses toJson for outgoing requests, fromJson for ack answers,
 * and createNotify for pushed packets. createNotify looks up the class registered for the packet's
 * code through addNotifyPacketMapping, so a mapping must exist before such a notify arrives, or
 * the notify yields null and is dropped.
 */
package com.taldelor.live.core.socketIO.packet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns packets into JSON and back: a packet's instance fields (its own and its superclasses',
 * transient ones left out) are the JSON keys. Notify packets are chosen by their "code".
 */
public class PacketFactory {
    /**
     * Every access locks the map, so registration and lookup on the socket's event thread don't
     * overlap; mapping a code again replaces its class.
     */
    private static final Map<Integer, Class<? extends BaseSocketNotify>> notifyMapping = new HashMap<>();

    public static void addNotifyPacketMapping(int code, Class<? extends BaseSocketNotify> clazz) {
        synchronized (notifyMapping) {
            notifyMapping.put(code, clazz);
        }
    }

    /** The notify packet for json's code; null when no class is mapped to it. */
    public static BaseSocketNotify createNotify(JSONObject json) {
        Class<? extends BaseSocketNotify> clazz;
        synchronized (notifyMapping) {
            // A packet without "code" reads as 0, so it finds a class only if one is mapped to 0.
            clazz = notifyMapping.get(json.optInt("code"));
        }
        return clazz == null ? null : fromJson(json, clazz);
    }

    public static JSONObject toJson(Object packet) {
        JSONObject json = new JSONObject();
        try {
            for (Class<?> c = packet.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Skipping transient fields keeps BaseSocketRequest's event name out of the
                    // body; a null field value makes put remove the key, so that key is left out.
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        json.put(field.getName(), field.get(packet));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        try {
            // The class needs a no-argument constructor; without one, the reflection error comes
            // out as IllegalArgumentException.
            T packet = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object value = json.opt(field.getName());
                    // Absent or JSON-null keys leave the field at its default, and static fields
                    // are never set.
                    if (value == null || value == JSONObject.NULL || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // JSON numbers may arrive as Integer, Long or Double, so int and long fields
                    // narrow through Number (3.7 becomes 3). A String field takes any value's text
                    // (42 becomes "42"), and other types are set as they are.
                    if (type == int.class) {
                        field.setInt(packet, ((Number) value).intValue());
                    } else if (type == long.class) {
                        field.setLong(packet, ((Number) value).longValue());
                    } else if (type == String.class) {
                        field.set(packet, value.toString());
                    } else {
                        field.set(packet, value);
                    }
                }
            }
            return packet;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
