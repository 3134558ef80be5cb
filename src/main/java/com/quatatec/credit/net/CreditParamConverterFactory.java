/*
 * Routes each annotated interface parameter to its handler. @CreditField and @CreditFieldMap get
 * the credit converters that write into CreditRequest's parameter map. Any other annotation falls
 * through to the parent ParameterParser.
 */
package com.quatatec.credit.net;

import com.vellevex.base.net.restful.parse.ParameterParser;
import com.vellevex.base.net.restful.parse.ParseException;

import restful.ParameterHandler;
import restful.RestClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class CreditParamConverterFactory extends ParameterParser {
    @Override
    public ParameterHandler parseParameter(RestClient restClient, int index, Type type, Annotation annotation) throws ParseException {
        return annotation instanceof CreditField ? CreditFieldConverter.create(restClient, index, type, annotation)
                : annotation instanceof CreditFieldMap ? CreditFieldMapConverter.create(restClient, index, type, annotation)
                : super.parseParameter(restClient, index, type, annotation);
    }
}
