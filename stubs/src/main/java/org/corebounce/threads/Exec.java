// Stand-in for the host application: how a scheduled task runs.
package org.corebounce.threads;

public enum Exec {
	ASYNC
}
