/*
 * Serializes values to files and back, with optional encryption through the converter inherited
 * from BaseFileCache. Writing turns the value into text (empty for null, unchanged for strings,
 * Gson JSON otherwise), encrypts it if asked, then writes the bytes. Reading reverses this,
 * decrypting before parsing. Failures are reported to CrashLogger rather than thrown, so a failed
 * readFile returns null to its caller.
 */
package app.cache.core;

import com.google.gson.Gson;
import com.vellevex.base.util.IoUtils;
import app.log.CrashLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class FileCache extends BaseFileCache {
    public static Gson gson = new Gson();

    @Override
    public void writeFile(Object value, File file,boolean encrypt) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            String text = "";
            if (value == null) {
                text = "";
            } else if (value instanceof String) {
                text = (String)value;
            } else {
                text = gson.toJson(value);
            }
            if(encrypt){
                text = getConverter().encrypt(text);
            }
            // String.getBytes uses the platform default charset, matching the new String(bytes)
            // decoding in readFile.
            fos.write(text.getBytes());
            fos.flush();
        } catch (IOException e) {
            CrashLogger.report(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    @Override
    public <T> T readFile(File file, Type type,boolean encrypt) {
        FileInputStream fis = null;
        Object t = null;
        String content = null;
        try {
            fis = new FileInputStream(file);
            byte[] result = IoUtils.readFully(fis);
            content = new String(result);
            // Decryption comes before parsing, the reverse of writeFile; on any failure the raw
            // content is attached to the report. A decrypted one is not, nor the parser's message
            // that may quote it.
            if(encrypt){
                content = getConverter().decrypt(content);
            }
            // String targets skip Gson because writeFile stores strings raw, without JSON quotes;
            // any other type is parsed as JSON.
            t = type == String.class ? content : gson.fromJson(content, type);
        } catch (IOException e) {
            CrashLogger.report(e);
        }catch (Exception e){
            CrashLogger.report(encrypt ? new Exception(e.getClass().getName()) : new Exception(content,e));
        } finally {
            IoUtils.closeQuietly(fis);
        }
        // Null when reading or parsing failed; the unchecked cast means a type mismatch only
        // surfaces where the caller uses the value.
        return (T) t;
    }


}
