/*
 * Gson deserialization that picks a concrete subclass from a type-name field. A Builder fills in
 * the adapter it owns (type field, name-to-class map, base class, optional base Type), and build()
 * registers SubtypeDeserializer for the base class and TargetTypeDeserializer for the base Type.
 * SubtypeDeserializer chooses the class from the field or from the adapter's stored typeName,
 * falling back to the default subtype when the name is unknown. TargetTypeDeserializer stores the
 * field value in that shared typeName before parsing through a lazily built Gson. The adapter and
 * builder point at each other, and getDeserializer stays null until build() has run.
 */
package app.im.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import json.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class SubtypeJsonAdapter<T> {
    /**
     * Created in build() with both deserializers; used by fromJson2 and by SubtypeDeserializer.
     */
    public Gson gson;
    /**
     * Name of the JSON member whose value selects the subtype.
     */
    public String typeField;

    public final String getTypeName() {
        return typeName;
    }

    /**
     * Mutable and shared across parses: it is set by TargetTypeDeserializer and read by
     * SubtypeDeserializer, so a value from an earlier parse persists until it is overwritten.
     */
    public String typeName;

    public Gson cachedGson;
    public Builder<T> builder;
    /**
     * Keyed by type name; the default subtype is stored under the builder's defaultTypeName.
     */
    public HashMap<String, Class<? extends T>> subtypes = new HashMap<>();
    public Class<T> baseClass;
    public Type baseType;
    /**
     * When true, SubtypeDeserializer ignores the type field and uses the stored typeName.
     */
    public boolean useDefaultType;

    public SubtypeJsonAdapter() {

    }

    /**
     * Built on first use with only the builder's SubtypeDeserializer registered for baseClass, so
     * it depends on build() having already run.
     */
    public Gson getCachedGson() {
        if (cachedGson == null) {
            cachedGson = NwGson.newBuilder().registerTypeAdapter(baseClass, getBuilder().getDeserializer()).create();
        }
        return cachedGson;
    }

    public static class Builder<T> {
        public SubtypeJsonAdapter<T> gsonHolder;
        /**
         * Replaced by withDefaultSubtype; it is the map key that hasDefaultType looks for.
         */
        public String defaultTypeName = "default_type";
        public SubtypeDeserializer deserializer;
        /**
         * When set, the default-subtype branch parses this object instead of the incoming element.
         */
        public JSONObject extraJson;

        public class SubtypeDeserializer implements JsonDeserializer<T> {
            public final SubtypeJsonAdapter<T> holder;

            public SubtypeDeserializer(SubtypeJsonAdapter<T> holder) {
                this.holder = holder;
            }

            @Override
            public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // An element that is not a JSON object fails this cast.
                JsonObject object = (JsonObject) json;
                Gson gson = holder.gson;
                String typeName = null;
                JsonElement typeElement = object.get(holder.typeField);
                // The name comes from the stored typeName when useDefaultType is set or the field
                // is missing; otherwise it comes from the field.
                if (holder.useDefaultType) {
                    typeName = holder.getTypeName();
                } else if (typeElement != null) {
                    typeName = asTypeName(typeElement);

                } else {
                    typeName = holder.getTypeName();
                }
                // For example, with subtypes {"text"→A, "default_type"→B}, a field value of "img"
                // is unknown, so B is used.
                if (!hasSubtypeNamed(typeName)) {
                    if (hasDefaultType()) {
                        Class<? extends T> targetClass = holder.subtypes.get(defaultTypeName);
                        // a target equal to the requested type is read with a Gson that lacks this adapter
                        if (typeOfT.equals(targetClass)) {
                            gson = GsonProvider.getGson();
                        }
                        T t;
                        if (extraJson == null) {
                            t = gson.fromJson(json, targetClass);
                        } else {
                            t = gson.fromJson(extraJson.toString(), targetClass);
                        }
                        // Lets a Builder subclass post-process the result together with the
                        // resolved name.
                        onSubtypeDeserialized(t, typeName);
                        return t;
                    } else {
                        // An unknown name with no default subtype yields null rather than
                        // throwing.
                        return null;
                    }
                } else {
                    Class<? extends T> targetClass = holder.subtypes.get(typeName);
                    if (typeOfT.equals(targetClass)) {
                        gson = GsonProvider.getGson();
                    }
                    // The holder's Gson re-enters this deserializer for nested members that are
                    // declared as the base class.
                    T t = gson.fromJson(json, targetClass);
                    onSubtypeDeserialized(t, typeName);
                    return t;
                }
            }
        }

        /**
         * Reads and stores the type field, then deserializes the whole element as the base type
         * with a Gson that has the subtype deserializer registered.
         */
        public class TargetTypeDeserializer implements JsonDeserializer<Object> {
            /**
             * Raw type, so the result is returned as Object.
             */
            public final SubtypeJsonAdapter holder;

            public TargetTypeDeserializer(SubtypeJsonAdapter holder) {
                this.holder = holder;
            }

            @Override
            public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                String typeName = null;
                Gson gson = holder.getCachedGson();
                JsonObject object = (JsonObject) json;
                JsonElement typeElement = object.has(holder.typeField) ? object.get(holder.typeField) : null;
                if (typeElement != null) {
                    typeName = asTypeName(typeElement);
                    // Only a present field overwrites the shared typeName; when it is absent, the
                    // local name stays null and the stored value is left alone.
                    holder.setTypeName(typeName);
                }
                // Returns null when the name is unknown and no default subtype is registered.
                if (hasSubtypeNamed(typeName) || hasDefaultType()) {
                    Object t = gson.fromJson(json, holder.baseType);
                    onFallbackDeserialized(t, typeName);
                    return t;
                } else {
                    return null;
                }
            }
        }

        public Builder() {
            // The builder creates and owns its adapter, and the back-reference lets getCachedGson
            // reach the deserializer.
            gsonHolder = new SubtypeJsonAdapter<T>();
            gsonHolder.builder = this;
        }

        public final SubtypeDeserializer getDeserializer() {
            return deserializer;
        }

        /**
         * The parameter is a JSON member name; it is stored as typeField.
         */
        public Builder<T> withTypeField(String typeName) {
            gsonHolder.typeField = typeName;
            return this;
        }

        public final boolean hasSubtypeNamed(String typeName) {
            return gsonHolder.subtypes.containsKey(typeName);
        }

        public final boolean hasDefaultType() {
            return gsonHolder.subtypes.containsKey(defaultTypeName);
        }

        public Builder<T> withSubtype(String typeName, Class<? extends T> subType) {
            // A repeated name replaces the earlier class.
            gsonHolder.subtypes.put(typeName, subType);
            return this;
        }

        public Builder<T> withDefaultSubtype(String typeName, Class<? extends T> subType, JSONObject extra) {
            // Changing the default name leaves any earlier default entry in the map under its old
            // key.
            defaultTypeName = typeName;
            this.extraJson = extra;
            gsonHolder.subtypes.put(typeName, subType);
            return this;
        }

        public Builder<T> withBaseClass(Class<T> cls) {
            gsonHolder.baseClass = cls;
            return this;
        }

        public Builder<T> withBaseType(Type tType) {
            gsonHolder.baseType = tType;
            return this;
        }

        public Builder<T> withUseDefaultType(boolean b) {
            gsonHolder.useDefaultType = b;
            return this;
        }

        public SubtypeJsonAdapter<T> build() {
            // Each call creates a new deserializer and Gson, replacing the ones from earlier
            // calls.
            deserializer = new SubtypeDeserializer(gsonHolder);

            GsonBuilder gsonBuilder = NwGson.newBuilder();
            if (gsonHolder.baseClass == null) {
                // Thrown when withBaseClass was not called, before anything is registered.
                throw new IllegalStateException("targetClass can not be Null: ");
            } else {
                gsonBuilder.registerTypeAdapter(gsonHolder.baseClass, deserializer);
            }
            if (gsonHolder.baseType != null) {
                gsonBuilder.registerTypeAdapter(gsonHolder.baseType, new TargetTypeDeserializer(gsonHolder));
            }

            gsonHolder.gson = gsonBuilder.create();
            return gsonHolder;
        }

        public final String asTypeName(JsonElement element) {
            // JSON null maps to an empty string; other values go through getAsString, so the
            // number 3 becomes "3".
            return element.isJsonNull() ? "" : element.getAsString();
        }

        /**
         * A no-op hook that Builder subclasses can override; it runs after TargetTypeDeserializer
         * has parsed.
         */
        public void onFallbackDeserialized(Object entity, String typeName) {

        }

        public void onSubtypeDeserialized(T entity, String typeName) {

        }
    }

    public <V> V fromJson2(String json, Class<V> clazz) {
        // Any target class works, and members declared as the base class are resolved through the
        // registered subtype deserializer.
        return gson.fromJson(json, clazz);
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public final Builder<T> getBuilder() {
        return builder;
    }
}
