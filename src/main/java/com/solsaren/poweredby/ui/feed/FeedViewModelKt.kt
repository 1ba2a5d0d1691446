package com.solsaren.poweredby.ui.feed
