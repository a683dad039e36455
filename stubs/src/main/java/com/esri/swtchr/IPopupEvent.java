// Stand-in for the host application: a page's request for a new window.
package com.esri.swtchr;

public interface IPopupEvent {
	String getURL();
}
