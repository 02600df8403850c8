// Stand-in for React Native's ViewManager and ReactShadowNode: this app registers no native views.
package com.facebook.react.uimanager

import android.view.View

interface ReactShadowNode<T>

abstract class ViewManager<T : View, C : ReactShadowNode<*>>
