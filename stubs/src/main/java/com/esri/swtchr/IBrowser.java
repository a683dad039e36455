// Stand-in for the host application: the embedded browser.
package com.esri.swtchr;

import java.util.function.BiConsumer;

public interface IBrowser {
	enum InvocationType {
		/** later, on the SWT thread */
		SWT_ASYNC
	}

	void addPopupListener(IPopupListener listener);

	void setText(String html);

	void setUrl(String url, String postData, String[] headers);

	/** Runs the script as a function body and hands its result and success to the callback. */
	void evaluate(String script, InvocationType type, BiConsumer<Object, Boolean> callback);
}
