package com.brarobex.ipodplayer.ipodaidl;

// Import-only: IIPodMessageCallback.java is the one class of this name.
interface IIPodMessageCallback {
}
