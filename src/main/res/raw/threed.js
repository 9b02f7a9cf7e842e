/* Shows the wiki's 3D viewer: the images inside each div.viewer-3d are its
   frames. One frame shows at a time; dragging sideways or tapping steps
   through them. Needs jQuery, which the page loads first. */
jQuery(function ($) {
    $('.viewer-3d').each(function () {
        var viewer = $(this);
        var frames = viewer.find('img').addClass('viewer-3d-frame');
        var index = 0;
        var startX = null;
        var moved = false;
        var STEP = 10;

        if (frames.length === 0) {
            return;
        }

        function show(i) {
            index = (i % frames.length + frames.length) % frames.length;
            frames.removeClass('current').eq(index).addClass('current');
        }

        function pointX(e) {
            var t = e.originalEvent && e.originalEvent.touches;
            return t && t.length ? t[0].pageX : e.pageX;
        }

        show(0);
        if (frames.length > 1) {
            viewer.append('<div class="viewer-3d-hint">Drag or tap to rotate</div>');
        }

        viewer.on('mousedown touchstart', function (e) {
            startX = pointX(e);
            moved = false;
            e.preventDefault();
        });
        $(document).on('mousemove touchmove', function (e) {
            if (startX === null) {
                return;
            }
            var dx = pointX(e) - startX;
            if (Math.abs(dx) >= STEP) {
                show(index + (dx > 0 ? 1 : -1));
                startX = pointX(e);
                moved = true;
            }
        });
        $(document).on('mouseup touchend touchcancel', function () {
            if (startX !== null && !moved) {
                show(index + 1);
            }
            startX = null;
        });
    });
});
