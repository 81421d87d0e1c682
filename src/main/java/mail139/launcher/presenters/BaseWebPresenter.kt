package mail139.launcher.presenters

import mail139.launcher.presenter.BasePresenter

/**
 * The presenter of a web page's viewer (BaseWebViewer); ListenerPresenter is the one the pages use.
 */
abstract class BaseWebPresenter : BasePresenter()
