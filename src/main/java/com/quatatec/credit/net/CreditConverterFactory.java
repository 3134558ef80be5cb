/*
 * Turns HTTP response bodies into BaseResponse objects. When the declared type's first type
 * argument is File, the bytes are saved to a cache file and wrapped in a success response.
 * Otherwise the body is read as JSON with a Gson adapter chosen for the full declared type.
 * Request bodies are left to the parent factory, because CreditRequest.buildBody builds its own
 * JSON.
 */
package com.quatatec.credit.net;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.vellevex.base.util.FileUtil;
import com.vellevex.base.util.IoUtils;
import com.quatatec.credit.app.App;

import com.google.gson.reflect.TypeToken;
import app.request.core.Converter;
import restful.RestClient;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class CreditConverterFactory extends Converter.ConverterFactory {

    public static final String TAG = "CreditConverterFactory";
    private Gson gson = new Gson();

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, RestClient restClient) {
        return super.requestBodyConverter(type, restClient);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, RestClient restClient) {
        // Chosen once per type, when the converter is created. For a type such as
        // BaseResponse<File> it stays null, because that path never reads JSON and the null
        // adapter is never used.
        final TypeAdapter<BaseResponse<?>> adapter = type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] == File.class ? null : (TypeAdapter<BaseResponse<?>>) gson.getAdapter(TypeToken.get(type));
        Converter<ResponseBody, BaseResponse<?>> converter = new Converter<ResponseBody, BaseResponse<?>>() {
            @Override
            public BaseResponse convert(ResponseBody responseBody) throws IOException {
                try {
                    // This repeats the File test made for the adapter, so the branch taken always
                    // matches whether an adapter exists.
                    if (type instanceof ParameterizedType &&
                            ((ParameterizedType) type).getActualTypeArguments().length >= 1 &&
                            ((ParameterizedType) type).getActualTypeArguments()[0] == File.class) {
                        return downloadFile(responseBody);
                    } else {
                        JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
                        BaseResponse result = adapter.read(jsonReader);
                        // Rejects anything after the first JSON value, so a reply with trailing
                        // content fails instead of silently losing the rest.
                        if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonIOException("JSON document was not fully consumed.");
                        }
                        return result;
                    }
                } finally {
                    // Runs on both paths and when an exception is thrown, so the body is closed
                    // only after the JSON or file stream has been fully consumed.
                    responseBody.close();
                }
            }
        };
        return converter;
    }

    /**
     * Every download is written to the same name, tmp, in the app cache directory. The caller
     * should therefore use the returned File before another download starts. The response is
     * marked CODE_SUCCESS without any code from the server.
     */
    public BaseResponse downloadFile(ResponseBody response) throws IOException {
        File dir = FileUtil.getCacheDir(App.getInstance());
        File file = new File(dir, "tmp");
        IoUtils.writeToFile(response.byteStream(), file);
        BaseResponse result = new BaseResponse(ResultCodes.CODE_SUCCESS, "下载成功");
        result.data = file;
        return result;
    }
}
