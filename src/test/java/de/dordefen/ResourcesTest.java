package de.dordefen;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
    /** Jedes Layout und jedes Menü der App lässt sich unter dem App-Theme aufbauen. */
    @Test
    public void layoutsUndMenuesLassenSichAufbauen()
    {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        Context context = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(context);
        for (String name : new File("src/main/res/layout").list())
        {
            int id = context.getResources().getIdentifier(name.replace(".xml", ""), "layout", context.getPackageName());
            assertNotNull(name, inflater.inflate(id, parent, false));
        }
        for (String name : new File("src/main/res/menu").list())
        {
            int id = context.getResources().getIdentifier(name.replace(".xml", ""), "menu", context.getPackageName());
            new SupportMenuInflater(context).inflate(id, new MenuBuilder(context));
        }
    }
}
