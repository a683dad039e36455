// Stand-in for the host application: hears a page's requests for new windows.
package com.esri.swtchr;

public interface IPopupListener {
	void popupRequested(IPopupEvent e);
}
