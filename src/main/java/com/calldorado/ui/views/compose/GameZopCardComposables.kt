/*
 * Draws the promotional card as one 100dp-high Box whose children stack in order. A row of images
 * fills the width first. A title label drawn over its top-left corner and an "Ad" badge at the
 * top-right follow it. Colours arrive as packed ARGB ints and are wrapped in Compose Color. Taps
 * on the Box are forwarded to the caller's onClick.
 */
package com.calldorado.ui.views.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GameZopCard(
    imageResourceList: List<Int>,
    textColor: Int,
    textBgColor: Int,
    onClick: () -> Unit
) {
    // Clickable is on the outer Box, so the tap area is the full width and 100dp height rather
    // than any single image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Every image gets weight 1f, so the row's width is split evenly. With four images,
            // each slot is a quarter of the width, and the visible picture is 14dp narrower
            // because of the 7dp padding on each side. An empty list leaves only the label and
            // badge.
            imageResourceList.forEach { imageResource ->
                Image(
                    painter = painterResource(id = imageResource),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(7.dp)
                        .weight(1f)
                        .clip(RoundedCornerShape(5.dp)),
                    contentScale = ContentScale.FillHeight
                )
            }
        }

        // Declared after the Row, so it is drawn on top of the first image, inset 2dp from the
        // top-left corner.
        Card(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 2.dp, top = 2.dp),
            shape = RoundedCornerShape(5.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(textBgColor)
            )
        ) {
            Text(
                text = "Play Free Games",
                modifier = Modifier.padding(start = 3.dp, top = 1.dp, end = 3.dp, bottom = 1.dp),
                color = Color(textColor),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // "Ad" badge in the top-right corner
        Box(
            modifier = Modifier
                .padding(top = 5.dp, end = 5.dp)
                .background(
                    Color(android.graphics.Color.parseColor("#fcb41c")),
                    shape = RoundedCornerShape(2.dp)
                )
                .align(Alignment.TopEnd)
                .width(21.dp)
                .height(15.dp)
        ) {
            // In the badge Box, padding comes before background, so the 5dp inset sits outside the
            // coloured 21x15dp area. Turning off font padding lets the 12sp text centre vertically
            // within that small height.
            Text(
                text = "Ad",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center),
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
    }
}
