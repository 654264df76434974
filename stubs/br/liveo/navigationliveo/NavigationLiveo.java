// Plain stand-in for the navigation drawer library's base activity (NavigationLiveo), written for this
// project: the project uses it only as an AppCompatActivity (HomeActivity's base; fragments call the
// inherited getSupportActionBar()).
package br.liveo.navigationliveo;

import android.support.v7.app.AppCompatActivity;

public abstract class NavigationLiveo extends AppCompatActivity {
}
