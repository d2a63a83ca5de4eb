/*
 * Callback pair: completion with a response, or cancellation.
 */
package it.normelor.pod.webService.task;

import it.normelor.pod.webService.response.ResponseBase;

public interface ITask
{
    void onTaskComplete(ResponseBase response);
    void onTaskCancelled();
}
