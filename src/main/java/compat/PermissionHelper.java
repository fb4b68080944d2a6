package compat;

import android.content.Context;
import android.os.Process;

public final class PermissionHelper
{
    // 0 (PERMISSION_GRANTED), wenn die App die Berechtigung hat, sonst -1
    public static int checkSelfPermission( final Context context, final String permission )
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
