package com.ixsavio.chronocomp.lib.printer.printService.jre7;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ServiceDialogAction extends AbstractAction {
    
    final ServiceDialog dialog;

    ServiceDialogAction(ServiceDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.closeDialog(2);
    }
}
