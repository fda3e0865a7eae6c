package com.talbeza.util.epub;

public enum PageProgressionDirection {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
