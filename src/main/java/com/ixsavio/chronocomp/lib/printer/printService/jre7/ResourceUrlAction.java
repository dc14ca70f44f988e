package com.ixsavio.chronocomp.lib.printer.printService.jre7;

import java.security.PrivilegedAction;

final class ResourceUrlAction implements PrivilegedAction {

    private String resourceName;

    ResourceUrlAction(String resourceName) {
        this.resourceName = resourceName;
    }

    @Override
    public final Object run() {

        try {
            if (ServiceDialog.sunDialogClass == null)
                ServiceDialog.sunDialogClass =
                        Class.forName("sun.print.ServiceDialog", true, ServiceDialog.class.getClassLoader());

            return ServiceDialog.sunDialogClass.getResource("resources/" + resourceName);
        } catch (Throwable thr) {
            return ServiceDialog.class.getResource("resources/" + resourceName);
        }
    }
}
