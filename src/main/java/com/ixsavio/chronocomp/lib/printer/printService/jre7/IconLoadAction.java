package com.ixsavio.chronocomp.lib.printer.printService.jre7;

import java.net.URL;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;

final class IconLoadAction implements PrivilegedAction {
    
    private URL url = null;
    
    IconLoadAction(URL url) {
        this.url = url;
    }
    
    @Override
    public final Object run() {
        ImageIcon icon = new ImageIcon(url);
        return icon;
    }
}
