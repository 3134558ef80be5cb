package restful;

import app.request.core.BaseRequest;

/**
 * Runs after every parameter handler has been applied, in the order of the method's annotations.
 */
public interface RequestCustomizer {
	/**
	 * Customize the request after its parameters have been applied.
	 */
	void customize(BaseRequest request);
}
