package com.brarobex.ipodplayer.ipodaidl;

parcelable PlaybackMessage;
