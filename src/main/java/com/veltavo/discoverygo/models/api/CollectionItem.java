package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.veltavo.discoverygo.models.api.base.ContentModel;

import java.lang.reflect.Type;

/**
 * One entry of an editorial collection: {"type": "show"|"video"|"collection"|..., "item": {...}}.
 * The type tells which model the item is read into (Show, Video, EditorialCollection); an item of
 * any other type is read as a plain ContentModel (id, name, links).
 */
@JsonAdapter(CollectionItem.GsonAdapter.class)
public class CollectionItem implements Parcelable {
    static final String TYPE_SHOW = "show";
    static final String TYPE_VIDEO = "video";
    static final String TYPE_COLLECTION = "collection";

    private String type;
    public ContentModel item;

    public CollectionItem() {
    }

    protected CollectionItem(Parcel in) {
        type = in.readString();
        item = in.readParcelable(ContentModel.class.getClassLoader());
    }

    public ContentModel getItem() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(item, flags);
    }

    public static final Creator<CollectionItem> CREATOR = new Creator<CollectionItem>() {
        @Override
        public CollectionItem createFromParcel(Parcel in) {
            return new CollectionItem(in);
        }

        @Override
        public CollectionItem[] newArray(int size) {
            return new CollectionItem[size];
        }
    };

    /**
     * Reads and writes an entry with its item as the model its type names.
     */
    static class GsonAdapter implements JsonDeserializer<CollectionItem>, JsonSerializer<CollectionItem> {

        CollectionItem newEntry() {
            return new CollectionItem();
        }

        @Override
        public CollectionItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            CollectionItem entry = newEntry();
            JsonElement type = object.get("type");
            entry.type = type != null && type.isJsonPrimitive() ? type.getAsString() : null;
            entry.item = context.deserialize(object.get("item"), itemClass(entry.type));
            return entry;
        }

        @Override
        public JsonElement serialize(CollectionItem entry, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.addProperty("type", entry.type);
            // The item is written as its own class, so a show keeps its show fields.
            object.add("item", context.serialize(entry.item));
            return object;
        }

        private static Class<? extends ContentModel> itemClass(String type) {
            if (TYPE_SHOW.equals(type)) {
                return Show.class;
            }
            if (TYPE_VIDEO.equals(type)) {
                return Video.class;
            }
            if (TYPE_COLLECTION.equals(type)) {
                return EditorialCollection.class;
            }
            return ContentModel.class;
        }
    }
}
