/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), ScrollHandle. It only
 * carries the members the app calls: none, the app passes null to Configurator.scrollHandle.
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
