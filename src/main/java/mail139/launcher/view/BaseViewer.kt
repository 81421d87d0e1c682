/*
 * View contract that exposes its Context and accepts a presenter; T is contravariant.
 */
package mail139.launcher.view

import android.content.Context

import mail139.launcher.presenter.BasePresenter

/**
 * Viewer 接口，定义View的通用方法
 */

interface BaseViewer<in T : BasePresenter> {
    fun getContext(): Context
    fun setPresenter(presenter: T)
}
