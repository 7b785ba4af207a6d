/*
 * Forwards Aria download events to a WebViewActivity: setListener stores the activity, then the
 * completion, failure and running callbacks each call its matching method with the task. Events
 * arriving before setListener would find obj null.
 */
package com.evmevik.dataoffice1.ui;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class WebViewActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private WebViewActivity obj;

  @Override
  public void onTaskComplete(final DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void onTaskFail(final DownloadTask task, final Exception e) {
    obj.taskFail(task);
  }

  @Override
  public void onTaskRunning(final DownloadTask task) {
    obj.running(task);
  }

  @Override
  public void setListener(final Object obj) {
    this.obj = (WebViewActivity) obj;
  }
}
