package br.gov.norneto.nelmobile;

/**
 * The base of the app's permission-aware screens (login, internet banking, photo viewer).
 */
public abstract class BaseActivity extends PermissionActivity {
}
