/*
 * Empty activity whose only behaviour comes from AppCompatActivity.
 */
package com.rensabex.xwin.gateway;

import androidx.appcompat.app.AppCompatActivity;

public class GatewayDusuPayTransactionCallback extends AppCompatActivity {

}
