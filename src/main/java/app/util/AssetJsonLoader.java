/*
 * Reads a named asset into a UTF-8 string and has Jackson map it to an ArrayList of the given
 * element class, reusing one ObjectMapper per loader. A read failure or a parse failure prints the
 * stack trace and returns null rather than throwing, so callers must check for null.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetJsonLoader {
    public Context context;
    public ObjectMapper objectMapper;

    public AssetJsonLoader(Context context) {
        this.context = context;
        this.objectMapper = new ObjectMapper();
    }

    public <T> ArrayList<T> loadJsonList(String jsonAssetName, Class<T> resultClazz) {
        AssetManager manager = context.getAssets();
        String json = null;
        try {
            InputStream is = manager.open(jsonAssetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        ArrayList<T> list = null;
        try {
            // The collection type is built at runtime because T is erased; without it Jackson
            // would fill the list with maps instead of resultClazz objects.
            list = objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(
                    ArrayList.class, resultClazz));
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return list;
    }
}
