/*
 * Hides the shared glass-pane ghost when a drag leaves a component's drop target; its other
 * callbacks do nothing. DnDUtils.showGhost registers one shared instance, removing it first so it
 * is not added twice.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * コンポーネント外にマウスが移動したときにゴーストを強制的に消します。
 * {@link DnDUtils#showGhost(java.awt.Component, java.awt.Point)} によって登録されます。
 */
class GhostDropTargetListener implements DropTargetListener {

  GhostDropTargetListener() {}

  @Override
  public void dragEnter(final DropTargetDragEvent dtde) {}

  @Override
  public void dragExit(final DropTargetEvent dte) {
    // 範囲外に出たら強制的にゴーストを消す。
    DnDGlassPane.getGlassPane().setVisible(false);
  }

  @Override
  public void dragOver(final DropTargetDragEvent dtde) {}

  @Override
  public void drop(final DropTargetDropEvent dtde) {}

  @Override
  public void dropActionChanged(final DropTargetDragEvent dtde) {}

}
