/*
 * Declares one call, getTask, returning an AsyncResult of AppSetIdResult.
 */
package appset.parcel;

import tasks.AsyncResult;

public interface AppSetIdSource {

	AsyncResult<AppSetIdResult> getTask();
}
